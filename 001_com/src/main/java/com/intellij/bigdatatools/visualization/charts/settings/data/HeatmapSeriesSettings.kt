/*
 * Holds the key, value and size columns of a heatmap series, writes them to JSON next to the type
 * id, and builds the series on a chart. apply groups the data frame by the key column, aggregates
 * the value and size columns from that grouped frame, and casts them to Double. It then adds a
 * bottom and a left axis, a colored HeatmapSeries and a ScatterSeriesOverlay. If any of the three
 * columns is unset or missing from the data frame, apply returns early.
 */
package com.intellij.bigdatatools.visualization.charts.settings.data

import com.google.gson.JsonObject
import com.intellij.bigdatatools.visualization.charts.core.Chart
import com.intellij.bigdatatools.visualization.charts.core.ChartComponent.Position
import com.intellij.bigdatatools.visualization.charts.core.overlays.ScatterSeriesOverlay
import com.intellij.bigdatatools.visualization.charts.core.series.HeatmapSeries
import com.intellij.bigdatatools.visualization.charts.core.style.ChartStyle
import com.intellij.bigdatatools.visualization.charts.core.utils.GroupingUtils
import com.intellij.bigdatatools.visualization.charts.settings.data.type.HeatmapSeriesType
import com.intellij.bigdatatools.visualization.charts.utils.optColumnSettings
import com.intellij.bigdatatools.visualization.charts.utils.optSet
import com.jetbrains.bigdatatools.common.data.dataframe.DataFrame

class HeatmapSeriesSettings(
  val keys: ColumnSettings? = null,
  val values: ColumnSettings? = null,
  val sizes: ColumnSettings? = null
) : SeriesSettings() {
  override val type = HeatmapSeriesType.instance

  constructor(json: JsonObject) :
    this(
      keys = json.optColumnSettings("keys"),
      values = json.optColumnSettings("values"),
      sizes = json.optColumnSettings("sizes")
    )

  override fun toJson(): JsonObject {
    return JsonObject().apply {
      addProperty("type", type.id)
      optSet("keys", keys)
      optSet("values", values)
      optSet("sizes", sizes)
    }
  }

  /**
   * Counts as empty only when no column is chosen; a half-filled object is not empty, yet apply
   * still logs a warning and skips it.
   */
  override fun isEmpty(): Boolean = keys == null && sizes == null && values == null

  override fun equals(other: Any?) = other is HeatmapSeriesSettings &&
                                     other.keys == keys &&
                                     other.values == values &&
                                     other.sizes == sizes


  override fun apply(chart: Chart, dataFrame: DataFrame) {
    if (keys == null || values == null || sizes == null) {
      logger.warn("Heatmap series should have one x, y and sizes data")
      return
    }
    if (!dataFrameHasAllColumns(dataFrame, keys, values, sizes)) return
    // Values and sizes below are read from the grouped frame df, not from the original dataFrame,
    // so they line up with the grouped key column.
    val df = GroupingUtils.getGroupedDataFrame(keys, dataFrame)
    val xColumn = df[keys.columnId]
    val yColumn = getAggregatedColumn(values, df).cast<Double>()
    val sizesColumn = getAggregatedColumn(sizes, df).cast<Double>()
    val xAxis = getOrCreateAxis(Position.BOTTOM, chart, xColumn, keys)
    val yAxis = getOrCreateAxis(Position.LEFT, chart, yColumn, values)
    // The series name joins both column names; for example, key column city and value column price
    // give city(price).
    val heatmapSeries = HeatmapSeries(xColumn.name + "(" + yColumn.name + ")", xColumn, yColumn, sizesColumn, xAxis, yAxis).apply {
      // The color index is the number of series already on the chart, so the color depends on how
      // many series were added before this one.
      color = ChartStyle.instance.getColor(chart.series.size)
    }
    chart.addSeries(heatmapSeries)

    // The overlay uses the same x and y columns and axes as the series; the sizes column is not
    // passed to it.
    val pointInfoOverlay = ScatterSeriesOverlay(xColumn, yColumn, xAxis, yAxis)
    chart.addOverlay(pointInfoOverlay)
  }
}
