/*
 * Holds the settings of a bubble series: key, group, value and size columns, read from arguments
 * or JSON and written back by toJson. apply groups the data frame and puts the key column on a
 * shared bottom axis. It adds one BubbleSeries per grouped value column, each on a left axis with
 * its own size column. It then covers all of them with one line overlay that hides points.
 */
package com.intellij.bigdatatools.visualization.charts.settings.data

import com.google.gson.JsonObject
import com.intellij.bigdatatools.visualization.charts.core.Chart
import com.intellij.bigdatatools.visualization.charts.core.ChartComponent
import com.intellij.bigdatatools.visualization.charts.core.overlays.LineMultiSeriesOverlay
import com.intellij.bigdatatools.visualization.charts.core.series.BubbleSeries
import com.intellij.bigdatatools.visualization.charts.core.style.ChartStyle
import com.intellij.bigdatatools.visualization.charts.core.utils.GroupingUtils
import com.intellij.bigdatatools.visualization.charts.settings.data.type.BubbleSeriesType
import com.intellij.bigdatatools.visualization.charts.utils.optColumnSettingsList
import com.intellij.bigdatatools.visualization.charts.utils.optSet
import com.jetbrains.bigdatatools.common.data.dataframe.DataFrame
import com.jetbrains.bigdatatools.common.data.dataframe.columns.Column
import com.jetbrains.bigdatatools.common.data.dataframe.columns.DoubleColumn

@Suppress("EqualsOrHashCode")
class BubbleSeriesSettings : SeriesSettings {

    /**
     * Every list defaults to empty, giving a series for which isEmpty() is true.
     */
    constructor(keys: List<ColumnSettings> = listOf(),
                groups: List<ColumnSettings> = listOf(),
                values: List<ColumnSettings> = listOf(),
                sizes: List<ColumnSettings> = listOf()) {
        this.keys = keys
        this.groups = groups
        this.values = values
        this.sizes = sizes
    }

    constructor(json: JsonObject) {
        keys = json.optColumnSettingsList("keys")
        groups = json.optColumnSettingsList("groups")
        values = json.optColumnSettingsList("values")
        sizes = json.optColumnSettingsList("sizes")
    }

    override val type = BubbleSeriesType.instance

    val keys: List<ColumnSettings>

    val groups: List<ColumnSettings>

    val values: List<ColumnSettings>

    val sizes: List<ColumnSettings>

    override fun toJson(): JsonObject = JsonObject().apply {
        addProperty("type", type.id)
        optSet("keys", keys)
        optSet("groups", groups)
        optSet("values", values)
        optSet("sizes", sizes)
    }

    /**
     * Sizes alone make the settings non-empty, though apply still needs keys and values.
     */
    override fun isEmpty(): Boolean = keys.isEmpty() && groups.isEmpty() && values.isEmpty() && sizes.isEmpty()

    override fun equals(other: Any?): Boolean = other is BubbleSeriesSettings
                                                && other.keys == keys
                                                && other.groups == groups
                                                && other.values == values
                                                && other.sizes == sizes

    /**
     * Logs and adds nothing when keys or values are empty. Also returns silently when the frame
     * lacks a key, group or value column, or when grouping yields null.
     */
    override fun apply(chart: Chart, dataFrame: DataFrame) {
        if (keys.isEmpty() || values.isEmpty()) {
            logger.warn("Bubble series should have at least one X and one Y axis.")
            return
        }
        // Size columns are not part of this check.
        if (!dataFrameHasAllColumns(dataFrame, keys, groups, values)) {
            return
        }

        val res = GroupingUtils.get(dataFrame, keys, groups, values) ?: return

        val xAxis = getOrCreateAxis(ChartComponent.Position.BOTTOM, chart, res.xColumn, res.xColumnSettings)

        val bubbleSeries = mutableListOf<BubbleSeries>()
        val sizesColumns = mutableListOf<Column<*>>()
        res.yColumns.forEachIndexed { i, column ->
            val yAxis = getOrCreateAxis(ChartComponent.Position.LEFT, chart, column, res.yColumnsSettings[i])
            // A single size setting applies to all series; without one every bubble gets size 1
            val sizesColumn = when {
                // Size columns come from the grouped frame res.dataFrame, not from the dataFrame
                // passed in.
                sizes.size == 1 -> getAggregatedColumn(sizes.first(), res.dataFrame)
                else -> when {
                    // With several size settings, series i takes sizes[i]. With two settings and
                    // three value columns, the third series gets the constant column of 1.0, named
                    // after the first size setting's column.
                    sizes.isNotEmpty() && i < sizes.size -> getAggregatedColumn(sizes[i], res.dataFrame)
                    else -> DoubleColumn(sizes.firstOrNull()?.columnId?.name ?: "size",
                                         MutableList(res.xColumn.size) { 1.0 })
                }.cast<Double>()
            }
            sizesColumns.add(sizesColumn.cast<Double>())
            // Each series shares the bottom axis but takes the left axis built for its own column
            // and settings.
            val series = BubbleSeries(column.name, res.xColumn, column.cast(), sizesColumn.cast(), xAxis, yAxis).apply {
                // The colour index is read before addSeries, so each series in the loop gets the
                // next style colour.
                color = ChartStyle.instance.getColor(chart.series.size)
            }
            chart.addSeries(series)
            bubbleSeries.add(series)
        }
        // One overlay spans all bubble series of this call; points are hidden so only the bubbles
        // are drawn.
        chart.addOverlay(LineMultiSeriesOverlay(bubbleSeries).apply {
            showPoints = false
        })
    }
}
