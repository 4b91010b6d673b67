/*
 * Holds lists of key, group and value column settings for a histogram, writes them to JSON, and
 * turns them into chart series. apply needs at least one key and one value column.
 * GroupingUtils.get combines keys, groups and values into one x column with its settings and
 * several y columns with theirs. The x column must be numerical. Each numerical y column then gets
 * a left axis, a HistogramSeries on the shared bottom x axis, and a HistogramSeriesOverlay, while
 * non-numerical y columns are skipped.
 */
package com.intellij.bigdatatools.visualization.charts.settings.data

import com.google.gson.JsonObject
import com.intellij.bigdatatools.visualization.charts.core.Chart
import com.intellij.bigdatatools.visualization.charts.core.ChartComponent.Position
import com.intellij.bigdatatools.visualization.charts.core.overlays.HistogramSeriesOverlay
import com.intellij.bigdatatools.visualization.charts.core.series.HistogramSeries
import com.intellij.bigdatatools.visualization.charts.core.style.ChartStyle
import com.intellij.bigdatatools.visualization.charts.core.utils.GroupingUtils
import com.intellij.bigdatatools.visualization.charts.settings.data.type.HistogramSeriesType
import com.intellij.bigdatatools.visualization.charts.utils.optColumnSettingsList
import com.intellij.bigdatatools.visualization.charts.utils.optSet
import com.jetbrains.bigdatatools.common.data.dataframe.DataFrame

class HistogramSeriesSettings(
  val keys: List<ColumnSettings> = listOf(),
  val groups: List<ColumnSettings> = listOf(),
  val values: List<ColumnSettings> = listOf()
) : SeriesSettings() {
  override val type: HistogramSeriesType = HistogramSeriesType.instance

  constructor(json: JsonObject) :
    this(
      keys = json.optColumnSettingsList("keys"),
      groups = json.optColumnSettingsList("groups"),
      values = json.optColumnSettingsList("values")
    )

  override fun toJson(): JsonObject {
    return JsonObject().apply {
      addProperty("type", type.id)
      optSet("keys", keys)
      optSet("groups", groups)
      optSet("values", values)
    }
  }

  /**
   * Empty only when all three lists are empty; groups alone make it non-empty, although apply
   * still needs keys and values.
   */
  override fun isEmpty(): Boolean = keys.isEmpty() && groups.isEmpty() && values.isEmpty()

  override fun equals(other: Any?) = other is HistogramSeriesSettings &&
                                     other.keys == keys &&
                                     other.groups == groups &&
                                     other.values == values

  override fun apply(chart: Chart, dataFrame: DataFrame) {
    // groups may be empty here; only keys and values are required to go on.
    if (keys.isEmpty() || values.isEmpty()) {
      logger.warn("Line series should have at least one X and one Y axis.")
      return
    }
    if (!dataFrameHasAllColumns(dataFrame, keys, groups, values)) return
    // A null grouping result ends apply before any axis or series is added.
    val res = GroupingUtils.get(dataFrame, keys, groups, values) ?: return
    if (!res.xColumn.isNumerical()) {
      logger.warn("Histogram series accepts only number column.")
      return
    }
    val xAxis = getOrCreateAxis(Position.BOTTOM, chart, res.xColumn, res.xColumnSettings)
    val lineSeries = arrayListOf<HistogramSeries>()
    res.yColumns.forEachIndexed { index, column ->
      if (!column.isNumerical()) return@forEachIndexed
      // yColumnsSettings is read at the same index as yColumns, so both lists must stay in step.
      val yAxis = getOrCreateAxis(Position.LEFT, chart, column, res.yColumnsSettings[index])
      // The range is widened to include zero; for example, a column spanning 5..20 gets 0..20, and
      // one spanning -3..-1 gets -3..0.
      val rangeStart = Math.min(0.0, column.range.start.toDouble())
      val rangeEnd = Math.max(0.0, column.range.endInclusive.toDouble())
      yAxis.initialRange = rangeStart..rangeEnd
      // The current range is set to the widened initial range so the axis shows these bounds right
      // away.
      yAxis.range = yAxis.initialRange
      val series = HistogramSeries(column.name, res.xColumn.cast(), column.cast(), xAxis, yAxis).apply {
        // The color index is the count of series already on the chart, which grows with each added
        // column.
        color = ChartStyle.instance.getColor(chart.series.size)
      }
      lineSeries.add(series)
      chart.addSeries(series)

      val pointInfoOverlay = HistogramSeriesOverlay(series)
      chart.addOverlay(pointInfoOverlay)
    }
  }
}
