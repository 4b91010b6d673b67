/*
 * Stores the column choices and drawing flags for a line chart, saves and loads them as JSON, and
 * draws them onto a chart. The JSON constructor reads the same property names that toJson writes.
 * apply checks that keys and values are set and that the data frame has every configured column,
 * then groups the data. It adds one LineSeries per resulting y column and finally one overlay
 * covering all of them.
 */
package com.intellij.bigdatatools.visualization.charts.settings.data

import com.google.gson.JsonObject
import com.intellij.bigdatatools.visualization.charts.core.Chart
import com.intellij.bigdatatools.visualization.charts.core.ChartComponent
import com.intellij.bigdatatools.visualization.charts.core.overlays.LineMultiSeriesOverlay
import com.intellij.bigdatatools.visualization.charts.core.series.LineSeries
import com.intellij.bigdatatools.visualization.charts.core.style.ChartStyle
import com.intellij.bigdatatools.visualization.charts.core.utils.GroupingUtils
import com.intellij.bigdatatools.visualization.charts.settings.data.type.LineSeriesType
import com.intellij.bigdatatools.visualization.charts.utils.optBoolean
import com.intellij.bigdatatools.visualization.charts.utils.optColumnSettingsList
import com.intellij.bigdatatools.visualization.charts.utils.optSet
import com.intellij.bigdatatools.visualization.charts.utils.optSetProperty
import com.jetbrains.bigdatatools.common.data.dataframe.DataFrame

class LineSeriesSettings(
  val keys: List<ColumnSettings> = emptyList(),
  val groups: List<ColumnSettings> = emptyList(),
  val values: List<ColumnSettings> = emptyList(),
  var stepped: Boolean = false,
  var showPoints: Boolean = false
) : SeriesSettings() {
  override val type: LineSeriesType = LineSeriesType.instance
  /**
   * Reads the same five property names that toJson writes, so saved settings round-trip through
   * this constructor.
   */
  constructor(json: JsonObject) : this(
    json.optColumnSettingsList("keys"),
    json.optColumnSettingsList("groups"),
    json.optColumnSettingsList("values"),
    json.optBoolean("stepped"),
    json.optBoolean("showPoints")
  )

  /**
   * The type id is written alongside the fields so that the reader can tell which series kind the
   * object describes.
   */
  override fun toJson(): JsonObject {
    val result = JsonObject()
    result.addProperty("type", type.id)
    result.optSet("keys", keys)
    result.optSet("groups", groups)
    result.optSet("values", values)
    result.optSetProperty("stepped", stepped)
    result.optSetProperty("showPoints", showPoints)
    return result
  }

  /**
   * The stepped and showPoints flags are ignored here, so settings with no columns count as empty
   * whatever those flags hold.
   */
  override fun isEmpty(): Boolean = keys.isEmpty() && groups.isEmpty() && values.isEmpty()
  /**
   * All five fields take part in the comparison.
   */
  override fun equals(other: Any?): Boolean = other is LineSeriesSettings && other.keys == keys && other.groups == groups
                                              && other.values == values && other.stepped == stepped && other.showPoints == showPoints

  override fun apply(chart: Chart, dataFrame: DataFrame) {
    // Keys give the x column and values give the y columns, so a line chart cannot be built
    // without at least one of each.
    if (keys.isEmpty() || values.isEmpty()) {
      logger.warn("Line series should have at least one X and one Y axis.")
      return
    }
    if (!dataFrameHasAllColumns(dataFrame, keys, groups, values)) return
    // A null grouping result ends the call before any axis or series is added to the chart.
    val res = GroupingUtils.get(dataFrame, keys, groups, values) ?: return

    // A single bottom axis is shared by every line, while the left axis is looked up separately
    // for each y column with its own settings.
    val xAxis = getOrCreateAxis(ChartComponent.Position.BOTTOM, chart, res.xColumn, res.xColumnSettings)
    // Each series is added right away so the next one gets the next style color
    val lineSeries = res.yColumns.mapIndexed { i, it ->
      val yAxis = getOrCreateAxis(ChartComponent.Position.LEFT, chart, it, res.yColumnsSettings[i])
      val line = LineSeries(it.name, res.xColumn, it.cast(), xAxis, yAxis).apply {
        stepped = this@LineSeriesSettings.stepped
        showPoints = this@LineSeriesSettings.showPoints
        // For example, if the chart already holds two series, the first line here takes style
        // color 2 and the second line takes color 3.
        color = ChartStyle.instance.getColor(chart.series.size)
      }
      chart.addSeries(line)
      line
    }

    // The overlay is added after the whole loop, so it receives every line created by this call.
    chart.addOverlay(LineMultiSeriesOverlay(lineSeries))
  }
}
