/*
 * Records which data frame columns an area-range series uses: key columns for X, grouping columns,
 * and a low and a high bound column. These are read from and written to JSON, and both the newer
 * named bounds and the older paired "values" list are supported. `apply` checks that the columns
 * exist and groups the frame through `GroupingUtils`. It then builds one `AreaRangeSeries` for
 * each numeric low/high pair, all on one bottom axis, and adds them to the chart. Finally it adds
 * a single overlay that covers every series it created.
 */
package com.intellij.bigdatatools.visualization.charts.settings.data

import com.google.gson.JsonObject
import com.intellij.bigdatatools.visualization.charts.core.Chart
import com.intellij.bigdatatools.visualization.charts.core.ChartComponent.Position
import com.intellij.bigdatatools.visualization.charts.core.overlays.AreaRangeMultiSeriesOverlay
import com.intellij.bigdatatools.visualization.charts.core.series.AreaRangeSeries
import com.intellij.bigdatatools.visualization.charts.core.style.ChartStyle
import com.intellij.bigdatatools.visualization.charts.core.utils.GroupingUtils
import com.intellij.bigdatatools.visualization.charts.settings.data.type.AreaRangeSeriesType
import com.intellij.bigdatatools.visualization.charts.utils.optColumnSettings
import com.intellij.bigdatatools.visualization.charts.utils.optColumnSettingsList
import com.intellij.bigdatatools.visualization.charts.utils.optSet
import com.intellij.util.containers.addIfNotNull
import com.jetbrains.bigdatatools.common.data.dataframe.DataFrame
import com.jetbrains.bigdatatools.common.data.dataframe.columns.Column

class AreaRangeSeriesSettings : SeriesSettings {
  override val type: AreaRangeSeriesType = AreaRangeSeriesType.instance

  val keys: List<ColumnSettings>
  val groups: List<ColumnSettings>
  val yLow: ColumnSettings?
  val yHigh: ColumnSettings?

  constructor(keys: List<ColumnSettings> = emptyList(),
              groups: List<ColumnSettings> = emptyList(),
              yLow: ColumnSettings? = null,
              yHigh: ColumnSettings? = null) {
    this.keys = keys
    this.groups = groups
    this.yLow = yLow
    this.yHigh = yHigh
  }

  constructor(json: JsonObject) {
    keys = json.optColumnSettingsList("keys")
    groups = json.optColumnSettingsList("groups")

    // Older format stores the bounds as a two-element "values" list
    val values = json.optColumnSettingsList("values")
    // An explicit "yLow" or "yHigh" takes precedence over the list. A one-element "values" list
    // leaves `yHigh` null.
    yLow = json.optColumnSettings("yLow") ?: values.getOrNull(0)
    yHigh = json.optColumnSettings("yHigh") ?: values.getOrNull(1)
  }

  /**
   * True only when no column of any kind is chosen. `ChartSettingsInlayAdapter.fromJson` drops
   * series for which this is true.
   */
  override fun isEmpty(): Boolean
    = this.keys.isEmpty() && this.groups.isEmpty() && this.yLow == null && this.yHigh == null

  override fun equals(other: Any?): Boolean = other is AreaRangeSeriesSettings &&
                                              other.keys == this.keys &&
                                              other.groups == this.groups &&
                                              other.yLow == this.yLow &&
                                              other.yHigh == this.yHigh

  override fun toJson(): JsonObject {
    val result = JsonObject()
    result.addProperty("type", type.id)

    result.optSet("keys", keys)
    result.optSet("groups", groups)
    result.optSet("yLow", yLow)
    result.optSet("yHigh", yHigh)
    // Also writes the bounds as the older "values" list, low first, when both are set, so that
    // format's reader finds them.
    val values = mutableListOf<ColumnSettings>()
    // With only one bound set, `values` stays empty, so no partial pair is written to the older
    // list.
    if (yLow != null && yHigh != null) {
      values.addIfNotNull(yLow)
      values.addIfNotNull(yHigh)
    }
    result.optSet("values", values)
    return result
  }

  override fun apply(chart: Chart, dataFrame: DataFrame) {
    // Both bounds and at least one key are required; groups may be empty.
    if (yLow == null || yHigh == null || keys.isEmpty()) {
      logger.warn("AreaRange series should have at least one X and one Y axis.")
      return
    }

    if (!dataFrameHasAllColumns(dataFrame, keys, groups))
      return

    if (!dataFrameHasAllColumns(dataFrame, yLow, yHigh))
      return

    // A null grouping result leaves the chart unchanged, with no axis and no overlay added.
    val result = GroupingUtils.get(dataFrame, keys, groups, listOf(yLow, yHigh)) ?: return

    val xAxis = getOrCreateAxis(Position.BOTTOM, chart, result.xColumn, result.xColumnSettings)

    val series = mutableListOf<AreaRangeSeries>()
    // Y columns come in (low, high) pairs
    for (i in 0 until result.yColumns.size - 1 step 2) {
      val lowColumn = result.yColumns[i]
      val highColumn = result.yColumns[i + 1]
      // A pair with a non-numeric column is skipped entirely. No axis or series is created for it.
      if (!lowColumn.isNumerical() || !highColumn.isNumerical()) {
        continue
      }

      @Suppress("UNCHECKED_CAST")
      lowColumn as Column<Number>

      @Suppress("UNCHECKED_CAST")
      highColumn as Column<Number>

      // Each pair asks for a left axis sized to both its low and high columns, using their own
      // column settings.
      val yAxis = getOrCreateAxis(Position.LEFT, chart, listOf(lowColumn, highColumn),
                                  listOf(result.yColumnsSettings[i], result.yColumnsSettings[i + 1]))

      // The name combines the X column with both bound columns. With X "date" and bounds "min" and
      // "max", the name is "date (min-max)".
      val areaRangeSeries = AreaRangeSeries("${result.xColumn.name} (${lowColumn.name}-${highColumn.name})",
                                            result.xColumn, lowColumn, highColumn, xAxis, yAxis)

      // The color index is the chart's series count before this series is added, so it also counts
      // series from other settings. For example, 2 existing series give color 2.
      areaRangeSeries.color = ChartStyle.instance.getColor(chart.series.size)
      series += areaRangeSeries
      chart.addSeries(areaRangeSeries)
    }
    // The overlay is added even when no pair produced a series, in which case it gets an empty
    // list.
    val overlay = AreaRangeMultiSeriesOverlay(series)
    chart.addOverlay(overlay)
  }
}
