/*
 * Holds the key, group and value column lists for a scatter chart, saves and loads them as JSON,
 * and turns them into series on a chart. apply groups the data frame's columns. It puts one bottom
 * axis on the x column, one left axis on each y column, and one series on each y column. It then
 * gives every y axis the same combined range and adds a single overlay for all the series.
 */
package com.intellij.bigdatatools.visualization.charts.settings.data

import com.google.gson.JsonObject
import com.intellij.bigdatatools.visualization.charts.core.Chart
import com.intellij.bigdatatools.visualization.charts.core.ChartComponent
import com.intellij.bigdatatools.visualization.charts.core.axes.Axis
import com.intellij.bigdatatools.visualization.charts.core.overlays.ScatterMultiSeriesOverlay
import com.intellij.bigdatatools.visualization.charts.core.overlays.ScatterSeriesOverlay
import com.intellij.bigdatatools.visualization.charts.core.series.ScatterSeries
import com.intellij.bigdatatools.visualization.charts.core.style.ChartStyle
import com.intellij.bigdatatools.visualization.charts.core.utils.GroupingUtils
import com.intellij.bigdatatools.visualization.charts.settings.data.type.ScatterSeriesType
import com.intellij.bigdatatools.visualization.charts.utils.optColumnSettingsList
import com.intellij.bigdatatools.visualization.charts.utils.optSet
import com.jetbrains.bigdatatools.common.data.dataframe.DataFrame
import com.jetbrains.bigdatatools.common.data.dataframe.columns.ArrayColumn
import com.jetbrains.bigdatatools.common.data.dataframe.columns.ArrayColumnType
import kotlin.math.max
import kotlin.math.min

class ScatterSeriesSettings(
  val keys: List<ColumnSettings> = listOf(),
  val groups: List<ColumnSettings> = listOf(),
  val values: List<ColumnSettings> = listOf()
) : SeriesSettings() {

  /**
   * Reads the lists from the same property names that toJson writes.
   */
  constructor(json: JsonObject) : this(
    keys = json.optColumnSettingsList("keys"),
    groups = json.optColumnSettingsList("groups"),
    values = json.optColumnSettingsList("values")
  )

  override val type: ScatterSeriesType = ScatterSeriesType.instance

  override fun toJson(): JsonObject {
    val json = JsonObject()

    json.addProperty("type", type.id)
    json.optSet("keys", keys)
    json.optSet("groups", groups)
    json.optSet("values", values)

    return json
  }

  /**
   * A settings object with only groups is not empty, but apply still draws nothing for it because
   * keys and values are required.
   */
  override fun isEmpty(): Boolean {
    return keys.isEmpty() && values.isEmpty() && groups.isEmpty()
  }

  override fun equals(other: Any?): Boolean {
    return other is ScatterSeriesSettings &&
           other.keys == this.keys &&
           other.groups == this.groups &&
           other.values == this.values
  }

  override fun apply(chart: Chart, dataFrame: DataFrame) {
    // Groups are optional, but at least one key column and one value column are required.
    if (keys.isEmpty() || values.isEmpty()) {
      logger.warn("Scatter series should have at least one X and one Y axis.")
      return
    }
    if (!dataFrameHasAllColumns(dataFrame, keys, groups, values)) return

    val groupingResult = GroupingUtils.get(dataFrame, keys, groups, values)
    // When grouping yields no result, the chart is left unchanged.
    if (groupingResult == null) return

    val xAxis = getOrCreateAxis(ChartComponent.Position.BOTTOM, chart, groupingResult.xColumn, groupingResult.xColumnSettings)
    val yAxes = mutableListOf<Axis>()
    // These start at the opposite extremes so the first number seen replaces both; the checks
    // after the loop detect when nothing was seen.
    var yRangeMin: Double = Double.MAX_VALUE
    var yRangeMax: Double = -Double.MAX_VALUE
    val series: MutableList<ScatterSeries> = mutableListOf()

    for ((i, yColumn) in groupingResult.yColumns.withIndex()) {
      val yAxis = getOrCreateAxis(ChartComponent.Position.LEFT, chart, yColumn, groupingResult.yColumnsSettings[i], false, yColumn.type.isArray)

      yAxes.add(yAxis)

      // For numeric array columns, every entry with a double value in every non-null row counts,
      // so rows [1, 5] and [-2] give a range of -2 to 5.
      if (yColumn.type.isArray && (yColumn.type as ArrayColumnType<*>).isNumericArray) {
        val yDataArray = yColumn as ArrayColumn<Number>

        yDataArray.forEachIndexed { rowIndex, value ->
          value ?: return@forEachIndexed

          for (j in 0 until value.size) {
            if (yDataArray.hasDoubleValue(rowIndex, j)) {
              val number = yDataArray.getDoubleValue(rowIndex, j)

              yRangeMin = min(yRangeMin, number)
              yRangeMax = max(yRangeMax, number)
            }
          }
        }
      }
      else
      {
        // Scalar columns use the column's own range instead of a scan.
        yRangeMin = min(yRangeMin, yColumn.range.start.toDouble())
        yRangeMax = max(yRangeMax, yColumn.range.endInclusive.toDouble())
      }


      series.add(ScatterSeries(yColumn.name, groupingResult.xColumn, yColumn, xAxis, yAxis).also { s ->
        s.color = ChartStyle.instance.getColor(chart.series.size)
        chart.addSeries(s)
      })
    }

    // If no value was found, for example when every array row is null, each bound falls back to
    // 0.0.
    if (yRangeMin == Double.MAX_VALUE) yRangeMin = 0.0
    if (yRangeMax == -Double.MAX_VALUE) yRangeMax = 0.0

    // Every y axis gets the same range, so all value columns are drawn on one common scale.
    yAxes.forEach { it.range = yRangeMin..yRangeMax }

    // Exactly one series gets an overlay built from its own data and axes; any other count gets
    // the multi-series overlay.
    chart.addOverlay(when(series.size){
      1-> ScatterSeriesOverlay(
            series.first().xData,
            series.first().yData,
            series.first().xAxis,
            series.first().yAxis
          )
      else -> ScatterMultiSeriesOverlay(series)
    })
  }
}
