/*
 * Defines the shared contract for chart series settings: each concrete type applies itself to a
 * Chart from a DataFrame, serializes to JSON, reports emptiness and defines equality. The
 * companion holds the shared helpers. It rebuilds settings from JSON through the registered
 * SeriesTypes, checks that columns exist, and applies per-column aggregation modifiers. It also
 * finds, merges or creates axes for a position. Each axis records the ColumnSettings it serves as
 * a mutable list under COLUMNS_SETTINGS_KEY. Lookups match against that list, reuse widens the
 * axis range, and new axes get the list before being added to the chart.
 */
package com.intellij.bigdatatools.visualization.charts.settings.data

import com.google.gson.JsonObject
import com.intellij.bigdatatools.visualization.charts.core.Chart
import com.intellij.bigdatatools.visualization.charts.core.ChartComponent.Position
import com.intellij.bigdatatools.visualization.charts.core.axes.Axis
import com.intellij.bigdatatools.visualization.charts.core.axes.Axis.Companion.COLUMNS_SETTINGS_KEY
import com.intellij.bigdatatools.visualization.charts.core.axes.CategoriesAxis
import com.intellij.bigdatatools.visualization.charts.core.axes.MarkerAxis
import com.intellij.bigdatatools.visualization.charts.core.axes.NumericAxis
import com.intellij.bigdatatools.visualization.charts.core.titles.AxisTitle
import com.intellij.bigdatatools.visualization.charts.settings.data.type.SeriesType
import com.intellij.bigdatatools.visualization.charts.settings.data.type.SeriesTypes
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.text.StringUtil
import com.jetbrains.bigdatatools.common.data.dataframe.DataFrame
import com.jetbrains.bigdatatools.data.dataframe.aggregation.Count
import com.jetbrains.bigdatatools.data.dataframe.aggregation.First
import com.jetbrains.bigdatatools.common.data.dataframe.aggregation.Last
import com.jetbrains.bigdatatools.common.data.dataframe.aggregation.Mad
import com.jetbrains.bigdatatools.common.data.dataframe.aggregation.Max
import com.jetbrains.bigdatatools.common.data.dataframe.aggregation.Mean
import com.jetbrains.bigdatatools.common.data.dataframe.aggregation.Median
import com.jetbrains.bigdatatools.common.data.dataframe.aggregation.Min
import com.jetbrains.bigdatatools.data.dataframe.aggregation.Prod
import com.jetbrains.bigdatatools.common.data.dataframe.aggregation.Std
import com.jetbrains.bigdatatools.common.data.dataframe.aggregation.Sum
import com.jetbrains.bigdatatools.common.data.dataframe.aggregation.Var
import com.jetbrains.bigdatatools.common.data.dataframe.columns.ArrayColumn
import com.jetbrains.bigdatatools.common.data.dataframe.columns.Column
import kotlin.math.max
import kotlin.math.min

abstract class SeriesSettings {
  abstract val type: SeriesType

  abstract fun apply(chart: Chart, dataFrame: DataFrame)

  abstract fun toJson(): JsonObject

  abstract fun isEmpty(): Boolean

  abstract override fun equals(other: Any?): Boolean

  companion object {
    @JvmStatic
    protected val logger = Logger.getInstance(this::class.java)

    fun fromJson(json: JsonObject): SeriesSettings? {
      // The JSON must carry a "type" member readable as a string; its value picks the concrete
      // settings class in fromType.
      val typeId = json["type"].asString
      return fromType(typeId, json)
    }

    fun fromType(type: String, json: JsonObject): SeriesSettings? {
      // The first registered type with an equal id wins; an unknown id is logged as an error and
      // yields null instead of throwing.
      val seriesType = SeriesTypes.types.firstOrNull { it.id == type }
      if (seriesType == null) {
        logger.error("Unsupported series type $type")
        return null
      }
      return seriesType.createSettings(json)
    }

    fun dataFrameHasAllColumns(dataFrame: DataFrame, vararg columnsLists: List<ColumnSettings>): Boolean {
      // True only if every column id in every list exists in the frame; no lists, or only empty
      // lists, give true.
      return columnsLists.none { columns -> columns.any { !dataFrame.has(it.columnId) } }
    }

    fun dataFrameHasAllColumns(dataFrame: DataFrame, vararg columns: ColumnSettings): Boolean {
      return columns.none { !dataFrame.has(it.columnId) }
    }

    /**
     * Only Mean, Var, Mad, Std and Prod are checked against the column, so Sum, Count, Median,
     * First, Last, Min, Max and None always count as supported.
     */
    fun columnAggregationSupported(y: ColumnSettings, df: DataFrame): Boolean {
      return when (y.modifier) {
        ColumnModifier.Mean -> Mean.supports(df[y.columnId])
        ColumnModifier.Var -> Var.supports(df[y.columnId])
        ColumnModifier.Mad -> Mad.supports(df[y.columnId])
        ColumnModifier.Std -> Std.supports(df[y.columnId])
        ColumnModifier.Prod -> Prod.supports(df[y.columnId])
        else -> true
      }
    }

    /**
     * Runs the aggregation named by the modifier on the referenced column; any other modifier,
     * such as None, returns the column itself cast to Column<Any?>.
     */
    fun getAggregatedColumn(y: ColumnSettings, df: DataFrame): Column<Any?> {
      return when (y.modifier) {
        ColumnModifier.Mean -> Mean.process(df[y.columnId]).cast()
        ColumnModifier.Var -> Var.process(df[y.columnId]).cast()
        ColumnModifier.Mad -> Mad.process(df[y.columnId]).cast()
        ColumnModifier.Std -> Std.process(df[y.columnId]).cast()
        ColumnModifier.Prod -> Prod.process(df[y.columnId]).cast()

        ColumnModifier.Sum -> Sum.process(df[y.columnId]).cast()
        ColumnModifier.Count -> Count.process(df[y.columnId]).cast()
        ColumnModifier.Median -> Median.process(df[y.columnId]).cast()
        ColumnModifier.First -> First.process(df[y.columnId]).cast()
        ColumnModifier.Last -> Last.process(df[y.columnId]).cast()
        ColumnModifier.Min -> Min.process(df[y.columnId]).cast()
        ColumnModifier.Max -> Max.process(df[y.columnId]).cast()
        else -> df[y.columnId].cast()
      }
    }

    private fun getTitleRotationByPosition(position: Position): Double = when (position) {
      Position.LEFT -> -90.0
      Position.RIGHT -> 90.0
      else -> 0.0
    }

    /**
     * One setting gives its column name, with "(modifier title)" added when a modifier is set.
     * Several settings on different columns are comma-joined and trimmed by StringUtil.trimLog to
     * 20. Several settings on one column give just that name, dropping modifiers, so a and a(Sum)
     * give "a".
     */
    private fun getAxisTitle(columnsSettings: List<ColumnSettings>): String {
      if (columnsSettings.isEmpty())
        return ""
      if (columnsSettings.size == 1) {
        return if (columnsSettings.first().modifier == ColumnModifier.None)
          columnsSettings.first().columnId.name
        else columnsSettings.first().columnId.name + "(" + columnsSettings.first().modifier.title + ")"
      }
      val differentColumns = columnsSettings.any { it.columnId != columnsSettings.first().columnId }
      return if (differentColumns) StringUtil.trimLog(columnsSettings.joinToString(", ") { it.columnId.name }, 20)
      else columnsSettings.first().columnId.name
    }

    /**
     * Tries three steps in order: an existing axis at this position whose stored list holds every
     * given setting, then a merge into an existing numeric axis, then a new NumericAxis over all
     * columns.
     */
    fun getOrCreateAxis(position: Position,
                        chart: Chart,
                        columns: List<Column<*>>,
                        columnsSettings: List<ColumnSettings>): Axis {
      // An axis without stored settings only matches when there is nothing to look for
      val result = chart.axes.firstOrNull { axis ->
        axis.position == position && axis.getUserData(COLUMNS_SETTINGS_KEY)?.let { columnsSettings.all(it::contains) } ?: columnsSettings.isEmpty()
      }
      if (result != null) {
        // A reused axis is widened so the new columns' values fit.
        updateAxisRange(result, columns)
        return result
      }

      mergeAxesIfPossible(position, chart, columns, columnsSettings)?.let {
        return it
      }


      val rotation = getTitleRotationByPosition(position)
      // The new axis gets its settings list recorded before being added, so later lookups for the
      // same settings find it.
      return NumericAxis(position, columns, AxisTitle(getAxisTitle(columnsSettings), rotation)).also { axis ->
        aggSeriesSettingsToAxis(axis, columnsSettings)
        chart.addAxis(axis)
      }
    }

    private fun aggSeriesSettingsToAxis(axis: Axis, columnsSettings: List<ColumnSettings>) {
      // Creates the list lazily on first use; settings are appended without checking for
      // duplicates.
      val axisSeriesSettings = axis.getUserData(COLUMNS_SETTINGS_KEY) ?: kotlin.run {
        val newList = ArrayList<ColumnSettings>()
        axis.putUserData(COLUMNS_SETTINGS_KEY, newList)
        newList
      }
      axisSeriesSettings.addAll(columnsSettings)
    }

    // Reuses an existing numeric axis at the same position when the chart merges axes there
    private fun mergeAxesIfPossible(position: Position,
                                    chart: Chart,
                                    columns: List<Column<*>>,
                                    columnsSettings: List<ColumnSettings>): Axis? {
      // Merging happens only when the chart's axis settings allow it at this position and every
      // column is numerical; otherwise null sends the caller on to create a new axis.
      if (chart.axesSettings.shouldMerge(position)) {
        if (columns.any { !it.isNumerical() }) return null
        val axis = chart.axes.firstOrNull { it.position == position && !it.isCategories } ?: return null
        updateAxisRange(axis, columns)
        // An axis without a stored list is still returned and widened, but the merged settings are
        // not recorded on it and its title is left unchanged.
        axis.getUserData(COLUMNS_SETTINGS_KEY)?.let {
          it.addAll(columnsSettings)
          axis.title?.text = getAxisTitle(it)
        }
        return axis
      }
      return null
    }

    /**
     * Widens the initial range to the union of its old bounds and every column's range, then
     * resets the current range to it. Example: axis 0..10 with columns 5..20 and -3..4 becomes
     * -3..20.
     */
    private fun updateAxisRange(result: Axis, columns: List<Column<*>>) {
      for (column in columns) {
        result.initialRange = min(result.initialRange.start, column.range.start)..max(result.initialRange.endInclusive, column.range.endInclusive)
      }
      result.range = result.initialRange
    }

    fun getOrCreateAxis(position: Position,
                        chart: Chart,
                        column: Column<*>,
                        columnSettings: ColumnSettings,
                        forceCategories: Boolean = false,
                        forceNumeric: Boolean = false): Axis {
      // An axis matches only if its stored list contains this exact setting and it sits at the
      // same position; unlike the list variant, an axis without a list never matches here.
      val result = chart.axes.firstOrNull { axis ->
        axis.getUserData(COLUMNS_SETTINGS_KEY)?.contains(columnSettings) ?: false &&
        axis.position == position }
      if (result != null) {
        updateAxisRange(result, listOf(column))
        return result
      }

      mergeAxesIfPossible(position, chart, listOf(column), listOf(columnSettings))?.let { return it }


      val rotation = getTitleRotationByPosition(position)

      val axisTitle = AxisTitle(getAxisTitle(listOf(columnSettings)), rotation)
      // forceCategories takes precedence over everything. A non-numerical column gets a marker
      // axis unless forceNumeric is set. Array-typed columns are cast to ArrayColumn for the
      // numeric axis.
      return when {
              forceCategories -> CategoriesAxis(position, column, axisTitle)
              !forceNumeric && !column.isNumerical() -> MarkerAxis(position, column, axisTitle)
              column.type.isArray -> NumericAxis(position, column as ArrayColumn<*>, axisTitle)
              else -> NumericAxis(position, column, axisTitle)
            }.also { axis ->
        aggSeriesSettingsToAxis(axis, listOf(columnSettings))
        chart.addAxis(axis)
      }
    }

  }
}
