/*
 * Shared base for line-style series, holding x and y columns, a separate y column for display, and
 * the two axes they map onto.
 */
package com.intellij.bigdatatools.visualization.charts.core.series

import com.intellij.bigdatatools.visualization.charts.core.axes.Axis
import com.jetbrains.bigdatatools.common.data.dataframe.columns.Column

abstract class LineBaseSeries(name: String,
                              val xData: Column<*>,
                              val yData: Column<out Number>,
                              val yDataVisual: Column<out Number>,
                              val xAxis: Axis,
                              val yAxis: Axis
                       ) : DataSeries(name)
