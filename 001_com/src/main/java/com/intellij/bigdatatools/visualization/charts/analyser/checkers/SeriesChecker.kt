/*
 * An implementation inspects a data frame's columns and proposes series settings for it. The
 * default helpers select numerical columns or string columns, both in the frame's column order.
 */
package com.intellij.bigdatatools.visualization.charts.analyser.checkers

import com.intellij.bigdatatools.visualization.charts.settings.data.SeriesSettings
import com.jetbrains.bigdatatools.common.data.dataframe.DataFrame
import com.jetbrains.bigdatatools.common.data.dataframe.columns.Column
import com.jetbrains.bigdatatools.common.data.dataframe.columns.StringType

/**
 * Suggests series settings that suit a data frame.
 */
interface SeriesChecker {
  fun check(dataFrame: DataFrame): List<SeriesSettings>

  fun getNumericalColumns(dataFrame: DataFrame): List<Column<*>> = dataFrame.columns.filter { it.isNumerical() }

  /**
   * Matches only columns whose type is exactly StringType.
   */
  fun getStringColumns(dataFrame: DataFrame): List<Column<*>> = dataFrame.columns.filter { it.type == StringType }
}
