/*
 * Turns chart column settings into the data a chart plots. The frame is grouped by the x and group
 * columns, after sorting a copy when asked, and x values and y series are then built over the
 * grouped rows. get returns null when an aggregation is unsupported or x and y sizes differ.
 */
package com.intellij.bigdatatools.visualization.charts.core.utils

import com.intellij.bigdatatools.visualization.charts.settings.data.ColumnModifier
import com.intellij.bigdatatools.visualization.charts.settings.data.ColumnSettings
import com.intellij.bigdatatools.visualization.charts.settings.data.SeriesSettings
import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.bigdatatools.common.data.dataframe.DataFrame
import com.jetbrains.bigdatatools.common.data.dataframe.DataFrameImpl
import com.jetbrains.bigdatatools.common.data.dataframe.columns.Column
import com.jetbrains.bigdatatools.common.data.dataframe.columns.ColumnId
import com.jetbrains.bigdatatools.common.data.dataframe.columns.StringColumn

object GroupingUtils {
  private val logger = Logger.getInstance(GroupingUtils::class.java)

  /**
   * Builds each column again from a fresh mutable list of its values, so the in-place sortBy calls
   * below reorder only the copy.
   */
  fun DataFrame.copy(): DataFrame {
    val columns = mutableListOf<Column<*>>()
    this.columns.forEach {
      val newColumn = it.type.createDataColumn(it.name, it.toList().toMutableList())
      columns.add(newColumn)
    }
    return DataFrameImpl(columns)
  }

  fun getGroupedDataFrame(column: ColumnSettings, dataFrame: DataFrame): DataFrame {
    // Only Group and GroupAndSort change the frame; any other modifier returns the input frame
    // itself.
    return when (column.modifier) {
      ColumnModifier.Group -> dataFrame.groupBy(column.columnId)
      ColumnModifier.GroupAndSort -> {
        val df = dataFrame.copy()
        df.sortBy(column.columnId)
        df.groupBy(column.columnId)
      }
      else -> {
        dataFrame
      }
    }
  }

  private fun getSortedIfNecessary(columns: List<ColumnSettings>, dataFrame: DataFrame): DataFrame {
    // Only the first GroupAndSort column drives sorting; any later ones are grouped but not
    // sorted.
    val sortColumn = columns.find { it.modifier == ColumnModifier.GroupAndSort }?.columnId
    return if (sortColumn == null) {
      dataFrame
    }
    else {
      val df = dataFrame.copy()
      df.sortBy(sortColumn)
      df
    }
  }

  fun getGroupedDataFrame(columns: List<ColumnSettings>, dataFrame: DataFrame): DataFrame {
    // One column groups by its ColumnId, several by their names; an empty list leaves the frame
    // ungrouped.
    return when {
      columns.size == 1 -> {
        getSortedIfNecessary(columns, dataFrame).groupBy(columns.first().columnId)
      }

      columns.size > 1 -> {
        // Sort first if requested, then group by all column names.
        getSortedIfNecessary(columns, dataFrame).groupBy(columns.map { it.columnId.name })
      }

      else -> {
        dataFrame
      }
    }
  }

  fun getJoinedColumn(columns: List<ColumnSettings>, dataFrame: DataFrame): StringColumn {
    // Columns follow the frame's order, not the settings' order: values EU and 2020 give EU.2020,
    // and a null becomes the text null.
    val dfColumns = dataFrame.columns.filter { column -> columns.any { it.columnId.name == column.name } }

    val data = mutableListOf<String>()
    for (i in 0 until dataFrame.rowsCount) {
      data.add(dfColumns.joinToString(".") { "${it.get(i)}" })
    }

    return StringColumn(dfColumns.joinToString(".") { it.name }, data)
  }

  fun get(dataFrame: DataFrame,
          x: List<ColumnSettings>,
          groups: List<ColumnSettings>,
          y: List<ColumnSettings>): GroupingResult? {
    val df = getGroupedDataFrame(x + groups, dataFrame)

    val dfIndexToXIndex = mutableListOf<Int>()
    // With one x column and no groups the column is used as is and dfIndexToXIndex stays empty;
    // only the groups branch reads it.
    val xColumn = if (x.size == 1 && groups.isEmpty()) {
      df.get(x.first().columnId)
    }
    else {
      val xValuesSet = LinkedHashSet<String>()
      val xColumns = df.columns.filter { column -> x.any { it.columnId.name == column.name } }
      for (i in 0 until df.rowsCount) {
        val xValue = xColumns.joinToString(".") { "${it.get(i)}" }
        xValuesSet.add(xValue)
        // Maps each row to its joined x value's first-seen position: x values A, B, A give the set
        // [A, B] and indexes 0, 1, 0.
        dfIndexToXIndex.add(xValuesSet.indexOf(xValue))
      }
      StringColumn(xColumns.joinToString(".") { it.name }, xValuesSet.toMutableList())
    }

    y.forEach {
      if (!SeriesSettings.columnAggregationSupported(it, df)) {
        logger.warn("Selected aggregation is not supported for " + it.columnId.name + " column.")
        return null
      }
    }

    val yColumns = mutableListOf<Column<*>>()
    val yColumnsSettings = mutableListOf<ColumnSettings>()
    if (groups.isNotEmpty()) {
      y.forEach { yCol ->
        val yColumn = SeriesSettings.getAggregatedColumn(yCol, df)
        val seriesToData = HashMap<String, MutableList<Any?>>()
        for (i in 0 until df.rowsCount) {
          // Each combination of group values makes its own series per y column: group EU with y
          // column sales gives EU.sales.
          val seriesName = groups.joinToString(".") { "${df.get(it.columnId)[i]}" } + "." + yColumn.name

          // A new series starts with the type's null value in every x slot, so x positions with no
          // row in this group stay empty.
          val data = seriesToData.getOrPut(seriesName) {
            (yColumn.type.createDataArray() as MutableList<Any?>).also { arr ->
              repeat(xColumn.size) { arr.add(yColumn.type.nullValue) }
            }
          }
          // When several rows share the same x and group values, the last one wins.
          data[dfIndexToXIndex[i]] = yColumn[i]
        }

        seriesToData.forEach { (key, value) ->
          val seriesColumn = yColumn.type.createColumn(key, value)
          if (xColumn.size != seriesColumn.size) {
            logger.warn("Different column sizes x: ${xColumn.size} y: ${seriesColumn.size}")
            return null
          }
          yColumns.add(seriesColumn)
          yColumnsSettings.add(yCol)
        }
      }
    }
    else {
      y.forEach { yCol ->
        val yColumn = SeriesSettings.getAggregatedColumn(yCol, df)
        if (xColumn.size != yColumn.size) {
          logger.warn("Different column sizes x: ${xColumn.size} y: ${yColumn.size}")
          return null
        }
        yColumns.add(yColumn)
        yColumnsSettings.add(yCol)
      }
    }
    // The x column gets a synthetic ColumnId with index -1 and no modifier; the y columns and
    // their settings keep matching order.
    return GroupingResult(df, xColumn as Column<out Any>, ColumnSettings(ColumnId(xColumn.name, -1), ColumnModifier.None), yColumns as List<Column<out Any>>, yColumnsSettings)
  }
}
