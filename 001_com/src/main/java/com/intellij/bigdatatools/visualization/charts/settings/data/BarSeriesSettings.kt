/*
 * Holds the settings of a bar series: key, group and value columns plus the horizontal and stacked
 * flags. It is built from arguments or from a JSON object and written back by toJson. apply turns
 * it into chart parts: it groups the data frame through GroupingUtils and places a category key
 * axis and a value axis. It then sets the value range so bars start at zero and adds one BarSeries
 * with its overlay to the chart.
 */
package com.intellij.bigdatatools.visualization.charts.settings.data

import com.google.gson.JsonObject
import com.intellij.bigdatatools.visualization.charts.core.Chart
import com.intellij.bigdatatools.visualization.charts.core.ChartComponent
import com.intellij.bigdatatools.visualization.charts.core.overlays.BarSeriesOverlay
import com.intellij.bigdatatools.visualization.charts.core.series.BarSeries
import com.intellij.bigdatatools.visualization.charts.core.style.ChartStyle
import com.intellij.bigdatatools.visualization.charts.core.utils.GroupingUtils
import com.intellij.bigdatatools.visualization.charts.settings.data.type.BarSeriesType
import com.intellij.bigdatatools.visualization.charts.utils.optBoolean
import com.intellij.bigdatatools.visualization.charts.utils.optColumnSettingsList
import com.intellij.bigdatatools.visualization.charts.utils.optSet
import com.intellij.bigdatatools.visualization.charts.utils.optSetProperty
import com.jetbrains.bigdatatools.common.data.dataframe.DataFrame
import kotlin.math.max
import kotlin.math.min

@Suppress("EqualsOrHashCode")
class BarSeriesSettings : SeriesSettings {

    /**
     * Every argument defaults, so BarSeriesSettings() is a vertical, grouped series with no
     * columns, for which isEmpty() is true.
     */
    constructor(horizontal: Boolean = false,
                stacked: Boolean = false,
                keys: List<ColumnSettings> = listOf(),
                groups: List<ColumnSettings> = listOf(),
                values: List<ColumnSettings> = listOf()) {
        this.horizontal = horizontal
        this.stacked = stacked
        this.keys = keys
        this.groups = groups
        this.values = values
    }

    /**
     * Reads the same keys that toJson writes.
     */
    constructor(json: JsonObject) {
        keys = json.optColumnSettingsList("keys")
        groups = json.optColumnSettingsList("groups")
        values = json.optColumnSettingsList("values")
        horizontal = json.optBoolean("horizontal")
        stacked = json.optBoolean("stacked")
    }

    override val type = BarSeriesType.instance

    val keys: List<ColumnSettings>

    val groups: List<ColumnSettings>

    val values: List<ColumnSettings>

    /**
     * When true, keys go on the left axis and values along the bottom, and bars are laid out as
     * rows.
     */
    var horizontal: Boolean

    /**
     * When true, each row's values are summed into one bar instead of standing side by side.
     */
    var stacked: Boolean

    override fun toJson(): JsonObject = JsonObject().apply {
        addProperty("type", type.id)
        optSetProperty("horizontal", horizontal)
        optSetProperty("stacked", stacked)
        optSet("keys", keys)
        optSet("groups", groups)
        optSet("values", values)
    }

    /**
     * Only the column lists count; the horizontal and stacked flags do not make a series
     * non-empty.
     */
    override fun isEmpty(): Boolean = keys.isEmpty() && groups.isEmpty() && values.isEmpty()

    override fun equals(other: Any?): Boolean = other is BarSeriesSettings
                                                && other.keys == keys
                                                && other.groups == groups
                                                && other.values == values
                                                && other.horizontal == horizontal
                                                && other.stacked == stacked

    /**
     * Stops early, adding nothing, when keys or values are missing, a column is absent from the
     * frame, grouping yields null or no value column is numerical.
     */
    override fun apply(chart: Chart, dataFrame: DataFrame) {
        if (keys.isEmpty() || values.isEmpty()) {
            logger.warn("Bar series should have one categories and at least one value axis")
            return
        }
        if (!dataFrameHasAllColumns(dataFrame, keys, groups, values)) {
            return
        }

        // The grouped result supplies the key column and the value columns that the axes and bars
        // are built from.
        val res = GroupingUtils.get(dataFrame, keys, groups, values) ?: return

        val keyPosition = if (horizontal) ChartComponent.Position.LEFT else ChartComponent.Position.BOTTOM
        val valuePosition = if (horizontal) ChartComponent.Position.BOTTOM else ChartComponent.Position.LEFT
        // The key axis is forced to categories even when the key column holds numbers.
        val keyAxis = getOrCreateAxis(keyPosition, chart, res.xColumn, res.xColumnSettings, forceCategories = true)
        val valueAxis = getOrCreateAxis(valuePosition, chart, res.yColumns, res.yColumnsSettings)

        // Bars grow from zero, so the value range must include it
        if (valueAxis.initialRange.start > 0) {
            // For example, a range of 5..20 becomes 0..20, and -20..-5 becomes -20..0 in the
            // branch below. If no numerical column follows, this is the range the axis keeps.
            valueAxis.initialRange = 0.0..valueAxis.initialRange.endInclusive.toDouble()
            valueAxis.range = valueAxis.initialRange
        }
        else if (valueAxis.initialRange.endInclusive < 0) {
            valueAxis.initialRange = valueAxis.initialRange.start.toDouble()..0.0
            valueAxis.range = valueAxis.initialRange
        }

        // Non-numerical value columns get no bars but have already been used to build the value
        // axis.
        val barsColumns = res.yColumns.filter { it.isNumerical() }
        if (barsColumns.isEmpty()) {
            return
        }

        // Both bounds start at zero, so the final range always includes it.
        var stackedDrawingMin = 0.0
        var stackedDrawingMax = 0.0
        if (stacked) {
            // Positive and negative values stack separately in each row
            repeat(barsColumns.first().size) { rowIndex ->
                var stackedHeightMax = 0.0
                var stackedHeightMin = 0.0

                barsColumns.forEach { column ->
                    if (column.isNotNull(rowIndex)) {
                        val value = column.getDouble(rowIndex)
                        when {
                            // A zero value is counted on the positive side and leaves both totals
                            // unchanged.
                            value >= 0 -> stackedHeightMax += value
                            else -> stackedHeightMin += value
                        }
                    }
                }

                // For example, a row holding 3, -2 and 5 gives a positive total of 8 and a
                // negative total of -2. The range grows to cover the largest such totals over all
                // rows.
                stackedDrawingMin = min(stackedHeightMin, stackedDrawingMin)
                stackedDrawingMax = max(stackedHeightMax, stackedDrawingMax)
            }
        }
        else {
            // Without stacking, the range is the union of every column's own range and zero:
            // columns 2..10 and -4..6 give -4..10.
            barsColumns.forEach { column ->
                stackedDrawingMin = min(stackedDrawingMin, column.range.start.toDouble())
                stackedDrawingMax = max(stackedDrawingMax, column.range.endInclusive.toDouble())
            }
        }

        // This replaces the zero-based range set above with the one that fits the drawn bars.
        valueAxis.initialRange = stackedDrawingMin..stackedDrawingMax
        valueAxis.range = valueAxis.initialRange
        val orientation = if (horizontal) BarSeries.Orientation.ROWS else BarSeries.Orientation.COLUMNS
        val barsType = when {
            stacked -> BarSeries.Type.STACKED
            else -> BarSeries.Type.GROUPED
        }
        // The name lists the value columns and then the key column, such as "a, b (x)".
        val barSeries = BarSeries("${barsColumns.joinToString { it.name }} (${res.xColumn.name})",
                                  res.xColumn,
                                  barsColumns,
                                  keyAxis,
                                  valueAxis,
                                  barsType,
                                  orientation)
        // The colour index is the number of series already on the chart, so each added series
        // takes the next style colour.
        barSeries.color = ChartStyle.instance.getColor(chart.series.size)

        chart.addSeries(barSeries)
        chart.addOverlay(BarSeriesOverlay(barSeries))
    }
}
