/*
 * Holds the column choices for a stock-style chart series (keys, groups and optional open, close,
 * high and low values), reads and writes them as JSON, and adds matching series to a chart. The
 * JSON constructor prefers named fields, while toJson writes both the named fields and a
 * positional "values" list. apply checks the settings against a DataFrame and groups the value
 * columns through GroupingUtils. It then builds one StockSeries per block of value columns, all
 * sharing one bottom axis, and finally gives every left axis they use the same overall range.
 */
package com.intellij.bigdatatools.visualization.charts.settings.data

import com.google.gson.JsonObject
import com.intellij.bigdatatools.visualization.charts.core.Chart
import com.intellij.bigdatatools.visualization.charts.core.ChartComponent
import com.intellij.bigdatatools.visualization.charts.core.axes.Axis
import com.intellij.bigdatatools.visualization.charts.core.overlays.StockSeriesOverlay
import com.intellij.bigdatatools.visualization.charts.core.series.StockSeries
import com.intellij.bigdatatools.visualization.charts.core.style.ChartStyle
import com.intellij.bigdatatools.visualization.charts.core.utils.GroupingUtils
import com.intellij.bigdatatools.visualization.charts.settings.data.type.StockSeriesType
import com.intellij.bigdatatools.visualization.charts.utils.optColumnSettings
import com.intellij.bigdatatools.visualization.charts.utils.optColumnSettingsList
import com.intellij.bigdatatools.visualization.charts.utils.optSet
import com.intellij.util.containers.addIfNotNull
import com.jetbrains.bigdatatools.common.data.dataframe.DataFrame
import com.jetbrains.bigdatatools.common.data.dataframe.columns.Column
import kotlin.math.max
import kotlin.math.min

class StockSeriesSettings(
  val keys: List<ColumnSettings> = emptyList(),
  val groups: List<ColumnSettings> = emptyList(),
  val openValues: ColumnSettings? = null,
  val closeValues: ColumnSettings? = null,
  val highValues: ColumnSettings? = null,
  val lowValues: ColumnSettings? = null) : SeriesSettings() {

  override val type = StockSeriesType.instance

  /**
   * Named keys take precedence; only when none of them is present is the positional "values" list
   * read, in the fixed order open, close, high, low.
   */
  constructor(json: JsonObject) : this(
    keys = json.optColumnSettingsList("keys"),
    groups = json.optColumnSettingsList("groups"),
    openValues = json.optColumnSettings("open") ?: json.positionalValues().getOrNull(0),
    closeValues = json.optColumnSettings("close") ?: json.positionalValues().getOrNull(1),
    highValues = json.optColumnSettings("high") ?: json.positionalValues().getOrNull(2),
    lowValues = json.optColumnSettings("low") ?: json.positionalValues().getOrNull(3))

  override fun toJson() = JsonObject().apply {
    addProperty("type", type.id)
    optSet("keys", keys)
    optSet("groups", groups)
    optSet("open", openValues)
    optSet("close", closeValues)
    optSet("high", highValues)
    optSet("low", lowValues)
    // Holds only the non-null settings in open, close, high, low order, so positions shift when
    // one is missing: with open null, close sits at index 0. The JSON constructor reads this list
    // only when no named field exists.
    optSet("values", mutableListOf<ColumnSettings>().apply {
      addIfNotNull(openValues)
      addIfNotNull(closeValues)
      addIfNotNull(highValues)
      addIfNotNull(lowValues)
    })
  }

  override fun isEmpty() = keys.isEmpty() && groups.isEmpty() &&
                               openValues == null && closeValues == null &&
                               highValues == null && lowValues == null

  /**
   * The type is not compared because it is the same for every instance of this class.
   */
  override fun equals(other: Any?) =
    other is StockSeriesSettings &&
    other.keys == keys &&
    other.groups == groups &&
    other.openValues == openValues &&
    other.closeValues == closeValues &&
    other.highValues == highValues &&
    other.lowValues == lowValues

  /**
   * Returns without touching the chart when keys are empty, a key or group column is missing, no
   * open/close or high/low pair is usable, or grouping yields null.
   */
  override fun apply(chart: Chart, dataFrame: DataFrame) {
    if (keys.isEmpty()) {
      logger.warn("Stock series should have at least one categories axis.")
      return
    }
    if (!dataFrameHasAllColumns(dataFrame, keys, groups)) {
      return
    }
    // A setting whose column name is absent from the frame becomes null here, so it counts as
    // unset for the rest of apply.
    val localOpenValues = openValues.settingsOrNull(dataFrame)
    val localCloseValues = closeValues.settingsOrNull(dataFrame)
    val localHighValues = highValues.settingsOrNull(dataFrame)
    val localLowValues = lowValues.settingsOrNull(dataFrame)

    // Requires a full pair; for example, open with high but no close or low is rejected.
    if (!(localOpenValues != null && localCloseValues != null ||
          localHighValues != null && localLowValues != null)) {
      logger.warn("Stock series should have one of open/close or high/low.")
      return
    }
    // Keeps the usable settings in the fixed order open, close, high, low; its size, from 2 to 4,
    // is the width of each column block below.
    val values = listOf(localOpenValues, localCloseValues,
                        localHighValues, localLowValues)
                   .mapNotNullTo(ArrayList(4)) { it }
    val result = GroupingUtils.get(dataFrame, keys, groups, values) ?: return

    val xAxis = getOrCreateAxis(ChartComponent.Position.BOTTOM, chart, result.xColumn, result.xColumnSettings)

    val yAxes = ArrayList<Axis>()
    // Starting at opposite extremes lets the first column seen set both bounds.
    var rangeMin = Double.MAX_VALUE
    var rangeMax = -Double.MAX_VALUE

    val series = ArrayList<StockSeries>()
    // Every consecutive block of value columns (one per present setting) forms one series
    (0..result.yColumns.size - 1 step values.size).forEach { index ->
      if (index + values.size - 1 >= result.yColumns.size) return@forEach
      var openColumn: Column<Number>? = null
      var closeColumn: Column<Number>? = null
      var highColumn: Column<Number>? = null
      var lowColumn: Column<Number>? = null

      val localValues = ArrayList<Column<Number>>()
      // Counts the columns already taken in this block, so each present kind reads the next column
      // in the same order as values.
      var i = 0
      if (localOpenValues != null) {
        openColumn = result.yColumns[index].cast<Number>()
        localValues += openColumn
        i++
      }
      if (localCloseValues != null) {
        closeColumn = result.yColumns[index + i].cast<Number>()
        localValues += closeColumn
        i++
      }
      if (localHighValues != null) {
        highColumn = result.yColumns[index + i].cast<Number>()
        localValues += highColumn
        i++
      }
      if (localLowValues != null) {
        lowColumn = result.yColumns[index + i].cast<Number>()
        localValues += lowColumn
      }
      // Each block gets its own left axis, which is collected so its range can be overwritten
      // after the loop.
      val yAxis = getOrCreateAxis(ChartComponent.Position.LEFT, chart, localValues, values)
      yAxes += yAxis
      localValues.forEach {
        rangeMin = min(rangeMin, it.range.start.toDouble())
        rangeMax = max(rangeMax, it.range.endInclusive.toDouble())
      }

      // joinToString uses ", " by default, so a name reads like "o, c (x)" with the column names
      // filled in.
      val name = localValues.joinToString(transform = { it.name }) + " (" + result.xColumn.name + ")"
      val singleSeries = StockSeries(name,
                                 result.xColumn,
                                 openColumn, closeColumn,
                                 highColumn, lowColumn,
                                 xAxis, yAxis).apply {
        // The color index is the number of series already on the chart, so each new series takes
        // the next style color.
        this.color = ChartStyle.instance.getColor(chart.series.size)
      }
      series += singleSeries
      chart.addSeries(singleSeries)
    }
    chart.addOverlay(StockSeriesOverlay(series))
    // Runs after all blocks, so every axis gets the union of all their columns' ranges and the
    // blocks share one scale.
    yAxes.forEach { it.range = rangeMin..rangeMax }
  }

  /**
   * Yields the receiver only when it is non-null and the frame has its column name.
   */
  private fun ColumnSettings?.settingsOrNull(dataFrame: DataFrame) =
    takeIf { it != null && dataFrame.has(it.columnId.name) }
}

/**
 * Returns the positional list only when none of the four named fields is present.
 */
private fun JsonObject.positionalValues(): List<ColumnSettings> =
  if (has("open") || has("close") || has("high") || has("low")) emptyList()
  else optColumnSettingsList("values")
