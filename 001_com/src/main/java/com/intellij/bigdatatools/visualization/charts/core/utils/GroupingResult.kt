/*
 * Holds a dataframe together with one x column and a list of y columns, each paired with its
 * ColumnSettings. As a data class it has value equality and copy.
 */
package com.intellij.bigdatatools.visualization.charts.core.utils

import com.intellij.bigdatatools.visualization.charts.settings.data.ColumnSettings
import com.jetbrains.bigdatatools.common.data.dataframe.DataFrame
import com.jetbrains.bigdatatools.common.data.dataframe.columns.Column

data class GroupingResult(val dataFrame: DataFrame,
                          val xColumn: Column<out Any>, val xColumnSettings: ColumnSettings,
                          val yColumns: List<Column<out Any>>, val yColumnsSettings: List<ColumnSettings>)
