/*
 * Gathers the ten series-kind singletons into one list, in the order shown, so other code can
 * iterate over every kind.
 */
package com.intellij.bigdatatools.visualization.charts.settings.data.type

object SeriesTypes {
  /**
   * The list is mutable, so entries can be added or removed at runtime, and it holds the shared
   * instances, not copies.
   */
  val types = mutableListOf(
    AreaRangeSeriesType.instance,
    AreaSeriesType.instance,
    BarSeriesType.instance,
    BubbleSeriesType.instance,
    HeatmapSeriesType.instance,
    LineSeriesType.instance,
    PieSeriesType.instance,
    ScatterSeriesType.instance,
    StockSeriesType.instance,
    HistogramSeriesType.instance
  )
}
