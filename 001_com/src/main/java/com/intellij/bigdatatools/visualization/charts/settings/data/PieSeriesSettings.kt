/*
 * Stores the column choices for a pie chart and saves and loads them as JSON. It also draws one
 * pie series and its overlay onto a chart. apply requires at least one value column and checks
 * that the data frame has every configured column. With no keys, it reads the first value column
 * directly and adds no labels. Otherwise it groups by keys and then groups, builds labels from the
 * grouping columns, and aggregates the values. When there are several value columns, it stacks
 * them into one column and repeats the labels so that they stay aligned.
 */
package com.intellij.bigdatatools.visualization.charts.settings.data

import com.google.gson.JsonObject
import com.intellij.bigdatatools.visualization.charts.core.Chart
import com.intellij.bigdatatools.visualization.charts.core.overlays.PieSeriesOverlay
import com.intellij.bigdatatools.visualization.charts.core.series.PieSeries
import com.intellij.bigdatatools.visualization.charts.core.utils.GroupingUtils
import com.intellij.bigdatatools.visualization.charts.settings.data.type.PieSeriesType
import com.intellij.bigdatatools.visualization.charts.utils.optBoolean
import com.intellij.bigdatatools.visualization.charts.utils.optColumnSettingsList
import com.intellij.bigdatatools.visualization.charts.utils.optSet
import com.intellij.bigdatatools.visualization.charts.utils.optSetProperty
import com.jetbrains.bigdatatools.common.data.dataframe.DataFrame
import com.jetbrains.bigdatatools.common.data.dataframe.columns.DoubleColumn
import com.jetbrains.bigdatatools.common.data.dataframe.columns.StringColumn

/**
 * The primary constructor takes values first, which differs from the line series settings.
 */
class PieSeriesSettings(
  val values: List<ColumnSettings> = emptyList(),
  val groups: List<ColumnSettings> = emptyList(),
  val keys: List<ColumnSettings> = emptyList(),
  var showPercents: Boolean = false
) : SeriesSettings() {
  override val type: PieSeriesType = PieSeriesType.instance

  /**
   * Named arguments map each JSON property to its parameter regardless of the primary
   * constructor's order.
   */
  constructor(json: JsonObject) : this(
    keys = json.optColumnSettingsList("keys"),
    groups = json.optColumnSettingsList("groups"),
    values = json.optColumnSettingsList("values"),
    showPercents = json.optBoolean("showPercents"),
  )

  /**
   * The showPercents flag does not affect emptiness.
   */
  override fun isEmpty() = keys.isEmpty() && groups.isEmpty() && values.isEmpty()
  override fun equals(other: Any?): Boolean = other is PieSeriesSettings && other.keys == keys && other.groups == groups
                                              && other.values == values && other.showPercents == showPercents

  override fun toJson(): JsonObject {
    val result = JsonObject()
    result.addProperty("type", type.id)
    result.optSet("keys", keys)
    result.optSet("groups", groups)
    result.optSet("values", values)
    result.optSetProperty("showPercents", showPercents)
    return result
  }

  override fun apply(chart: Chart, dataFrame: DataFrame) {
    // Only values are mandatory, so keys and groups may both be empty.
    if (values.isEmpty()) {
      logger.warn("Pie series should have one categories axis.")
      return
    }
    if (!dataFrameHasAllColumns(dataFrame, keys, groups, values)) return

    // With no keys, the frame is grouped by an empty list and the first value column is used as
    // the slice sizes. No label column is attached in this case.
    if (keys.isEmpty()) {
      val df = GroupingUtils.getGroupedDataFrame(keys, dataFrame)
      val mainColumn = if (keys.firstOrNull() == null) df[values.first().columnId].cast<Number>() else {
        getAggregatedColumn(values.first(), df).cast<Number>()
      }
      // A non-numerical column ends the call before any series is added.
      if (!mainColumn.isNumerical()) {
        logger.warn("Pie series accepts only number column.")
        return
      }
      val labelColumn = if (keys.firstOrNull() == null) null else if (df.has(keys.first().columnId.name)) df[keys.first().columnId] else null
      val pieSeries = PieSeries(mainColumn.name, mainColumn.cast(), labelColumn, showPercents)
      chart.addSeries(pieSeries)
      chart.addOverlay(PieSeriesOverlay(pieSeries))
    }
    else {
      // Keys come before groups, so the joined label lists the key parts first.
      val groupingColumns = keys + groups
      val df = GroupingUtils.getGroupedDataFrame(groupingColumns, dataFrame)
      val labelColumn = GroupingUtils.getJoinedColumn(groupingColumns, df)
      var finalLabelColumn: StringColumn? = null
      // Several value columns are stacked into one column, with the labels repeated for each of them
      val mainColumn = if (values.size != 1) {
        // This is true as soon as any value column's type differs from the type of the first value
        // column.
        val hasDifferentTypes = values.find {
          df[it.columnId].type != df[values.first().columnId].type
        } != null

        val finalMainColumn = if (hasDifferentTypes)
          ArrayList<Number>(values.size * df.rowsCount) else
          df[values.first().columnId].type.createDataArray() as ArrayList<Number>

        for (setting in values) {
          val col = getAggregatedColumn(setting, df)
          if (hasDifferentTypes) {
            for (i in 0 until col.size) {
              finalMainColumn.add(col.getDouble(i))
            }
          }
          else {
            finalMainColumn.addAll(col.toList() as Collection<Number>)
          }
        }
        // Mixed types are all converted to doubles in a column named "values", while matching
        // types keep the first column's type in a column named "data". For example, two int value
        // columns over 3 grouped rows give a 6-entry column: the 3 aggregates of the first column,
        // then the 3 of the second.
        val column = if (hasDifferentTypes) {
          val data = ArrayList<Double>(values.size * df.rowsCount)
          for (setting in values) {
            val col = getAggregatedColumn(setting, df)
            for (i in 0 until col.size) {
              data.add(col.getDouble(i))
            }
          }
          DoubleColumn("values", data)
        }
        else {
          val data = df[values.first().columnId].type.createDataArray() as ArrayList<Number>
          for (setting in values) {
            val col = getAggregatedColumn(setting, df)
            data.addAll(col.toList() as Collection<Number>)
          }
          df[values.first().columnId].type.createDataColumn("data", data).cast<Number>()
        }
        // Labels are repeated once for each value column so that entry i of the labels matches
        // entry i of the stacked values. For example, labels [x, y, z] with two value columns
        // become [x, y, z, x, y, z].
        val finalLabelData = java.util.ArrayList<String>(labelColumn.size * values.size)
        for (setting in values) {
          finalLabelData.addAll(labelColumn.toList())
        }
        finalLabelColumn = StringColumn(labelColumn.name, finalLabelData)
        column
      }
      else {
        val columnSettings = values.first()
        // With a single value column, the aggregation support check runs first and the numerical
        // check runs second. If either fails, the call logs a warning and returns with nothing
        // added.
        if (!columnAggregationSupported(columnSettings, df)) {
          logger.warn("Column ${columnSettings.columnId.name} aggregation ${columnSettings.modifier.title} not supported in pie chart.")
          return
        }
        val col = getAggregatedColumn(columnSettings, df).cast<Number>()
        if (!col.isNumerical()) {
          logger.warn("Pie series accepts only numerical column, but ${col.name} is not numerical.")
          return
        }
        // A single value column uses the joined labels unchanged, because each grouped row yields
        // exactly one value.
        finalLabelColumn = labelColumn
        col
      }
      // The grouped branch finishes the same way as the ungrouped branch: the series is added
      // first, then its overlay.
      val pieSeries = PieSeries(mainColumn.name, mainColumn.cast(), finalLabelColumn, showPercents)
      chart.addSeries(pieSeries)
      chart.addOverlay(PieSeriesOverlay(pieSeries))
    }
  }
}
