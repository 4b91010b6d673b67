/*
 * Holds an area chart's key, group and value columns plus its stacking mode, round-trips them
 * through JSON, and draws them onto a chart. apply groups the data frame into one x column and
 * several y columns, then builds each series on top of the previous series' upper line so the
 * areas stack. Expanded mode rescales each row to percentages of its absolute total, and Stream
 * mode lowers the first base line by half of each row's total. All y axes then get one shared
 * range and one overlay spanning every series.
 */
package com.intellij.bigdatatools.visualization.charts.settings.data

import com.google.gson.JsonObject
import com.intellij.bigdatatools.visualization.charts.core.Chart
import com.intellij.bigdatatools.visualization.charts.core.ChartComponent.Position
import com.intellij.bigdatatools.visualization.charts.core.axes.Axis
import com.intellij.bigdatatools.visualization.charts.core.overlays.LineMultiSeriesOverlay
import com.intellij.bigdatatools.visualization.charts.core.series.AreaSeries
import com.intellij.bigdatatools.visualization.charts.core.series.AreaSeries.Type
import com.intellij.bigdatatools.visualization.charts.core.style.ChartStyle
import com.intellij.bigdatatools.visualization.charts.core.utils.GroupingUtils
import com.intellij.bigdatatools.visualization.charts.settings.data.type.AreaSeriesType
import com.intellij.bigdatatools.visualization.charts.utils.optColumnSettingsList
import com.intellij.bigdatatools.visualization.charts.utils.optSet
import com.jetbrains.bigdatatools.common.data.dataframe.DataFrame
import com.jetbrains.bigdatatools.common.data.dataframe.columns.DoubleColumn
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class AreaSeriesSettings(
  val keys: List<ColumnSettings> = emptyList(),
  val groups: List<ColumnSettings> = emptyList(),
  val values: List<ColumnSettings> = emptyList(),
  val areaType: AreaSeries.Type = Type.Stacked,
) : SeriesSettings() {
  override val type = AreaSeriesType.instance

  /**
   * A missing areaType falls back to Stacked; a stored name that matches no Type constant makes
   * valueOf throw IllegalArgumentException.
   */
  constructor(json: JsonObject) :
    this(keys = json.optColumnSettingsList("keys"),
         groups = json.optColumnSettingsList("groups"),
         values = json.optColumnSettingsList("values"),
         areaType = if (json.has("areaType")) Type.valueOf(json.get("areaType").asString) else Type.Stacked)

  override fun toJson(): JsonObject = JsonObject().apply {
    addProperty("type", type.id)
    optSet("keys", keys)
    optSet("groups", groups)
    optSet("values", values)
    addProperty("areaType", areaType.name)
  }

  override fun isEmpty(): Boolean {
    return keys.isEmpty() && groups.isEmpty() && values.isEmpty()
  }

  override fun equals(other: Any?): Boolean {
    if (other !is AreaSeriesSettings)
      return false
    return keys == other.keys && groups == other.groups && values == other.values && other.areaType == areaType
  }

  override fun apply(chart: Chart, dataFrame: DataFrame) {
    // Groups without keys or values draw nothing, because both an x and a y column are needed.
    if (keys.isEmpty() || values.isEmpty()) {
      logger.warn("Area settings series should have at least one X and one Y axis.")
      return
    }
    if (!dataFrameHasAllColumns(dataFrame, keys, groups, values)) {
      return
    }
    val res = GroupingUtils.get(dataFrame, keys, groups, values) ?: return
    val xAxis = getOrCreateAxis(Position.BOTTOM, chart, res.xColumn, res.xColumnSettings)

    // Base line per row, starting at zero; each series' upper line becomes the next series' base.
    val previousColumnData = MutableList(res.xColumn.size) { 0.0 }
    var previousColumn = DoubleColumn("", previousColumnData)

    // Filled only in Expanded mode, one total of absolute values per row with nulls counted as 0;
    // only the Expanded branch below reads it.
    val sums = mutableListOf<Double>()
    if (areaType == Type.Expanded) {
      for (i in 0 until res.xColumn.size) {
        var sum = 0.0
        for (column in res.yColumns) {
          sum += abs(if (column.isNull(i)) 0.0 else column.getDouble(i))
        }
        sums.add(sum)
      }
    }


    if (areaType == Type.Stream) {
      // The data list backs the initial base column, so this shifts the base line of the first series
      for (i in 0 until res.xColumn.size) {
        var sum = 0.0
        var count = 0
        for (column in res.yColumns) {
          if (column.isNotNull(i)) {
            sum += abs(if (column.isNull(i)) 0.0 else column.getDouble(i))
            count++
          }
        }
        // A row starts at minus half of its total of absolutes, e.g. 4 gives -2; 4 and 6 give -5.
        previousColumnData[i] = when {
          count > 0 -> -sum / 2
          else -> 0.0
        }
      }
    }

    // Both bounds start at 0, so the shared range always includes zero.
    var rangeMin = 0.0
    var rangeMax = 0.0

    val yAxes = mutableListOf<Axis>()
    val series = mutableListOf<AreaSeries>()
    for ((index, column) in res.yColumns.withIndex()) {
      val yAxis = getOrCreateAxis(Position.LEFT, chart, column, res.yColumnsSettings[index])
      yAxes.add(yAxis)

      val data = mutableListOf<Double>()
      when (areaType) {
        Type.Expanded -> {
          for (i in 0 until previousColumn.size) {
            val value1 = if (previousColumn.isNull(i)) 0.0 else previousColumn.getDouble(i)
            val value2 = if (column.isNull(i)) 0.0 else column.getDouble(i)
            // Values 1 and 3 in a row give a total of 4, so the first top is 25 and the second is
            // 25 + 75 = 100; a row whose total is 0 keeps its base unchanged.
            data.add(value1 + if (sums[i] == 0.0) 0.0 else value2 * 100 / sums[i])
          }

        }
        else -> {
          for (i in 0 until previousColumn.size) {
            val value1 = if (previousColumn.isNull(i)) 0.0 else previousColumn.getDouble(i)
            val value2 = if (column.isNull(i)) 0.0 else column.getDouble(i)
            data.add(value1 + value2)
          }
        }
      }

      val currentColumn = DoubleColumn(column.name, data)

      // The range is taken from the cumulative top line, so it covers the stacked heights rather
      // than the raw values.
      rangeMin = min(rangeMin, currentColumn.range.start)
      rangeMax = max(rangeMax, currentColumn.range.endInclusive)

      val areaSeries = AreaSeries(column.name, res.xColumn, previousColumn,
                               column.cast(), currentColumn, xAxis, yAxis).also {
        it.type = areaType
        // The colour index is the number of series already on the chart, so colours continue after
        // any series added earlier.
        it.color = ChartStyle.instance.getColor(chart.series.size)
      }
      series.add(areaSeries)
      previousColumn = currentColumn

      chart.addSeries(areaSeries)
    }

    // Every y axis gets the same range so that stacked layers on different axes line up on one
    // scale.
    for (axis in yAxes) {
      axis.initialRange = rangeMin..rangeMax
      axis.range = axis.initialRange
    }
    chart.addOverlay(LineMultiSeriesOverlay(series))
  }
}
