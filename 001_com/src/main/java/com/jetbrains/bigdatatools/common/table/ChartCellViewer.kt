/*
 * Cell viewer that shows a chart, built once in init from empty chart settings and a fixed
 * two-column data frame of three rows, without reading the grid. Both update methods do nothing,
 * so the chart stays the same whichever cell is selected. The ChartPage is registered as a
 * Disposer child of the viewer, so disposing the viewer also releases the page.
 */
package com.jetbrains.bigdatatools.common.table

import com.intellij.bigdatatools.visualization.charts.core.ChartPage
import com.intellij.bigdatatools.visualization.charts.core.axes.settings.AxesSettings
import com.intellij.bigdatatools.visualization.charts.core.settings.ChartSettings
import com.intellij.database.datagrid.DataGrid
import com.intellij.database.run.ui.CellViewer
import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.common.data.dataframe.DataFrameImpl
import com.jetbrains.bigdatatools.common.data.dataframe.columns.IntColumn
import com.jetbrains.bigdatatools.common.data.dataframe.columns.LongColumn

import javax.swing.JComponent

@Suppress("UnstableApiUsage")
class ChartCellViewer(private val grid: DataGrid) : CellViewer {
  override val component: JComponent

  init {
    val settings = ChartSettings(AxesSettings(), emptyList())

    val chartPage = ChartPage(settings)
    chartPage.chart.redispatchWheelIfNotFocused = false

    // Fixed sample data shown in the chart tab
    val intColumn = IntColumn("intCol", arrayListOf(37, 11, 4))
    val longColumn = LongColumn("lngCol", arrayListOf(1027, 798, 2001))
    chartPage.assignDataFrame(DataFrameImpl(arrayListOf(intColumn, longColumn)))
    component = chartPage.component
    // Ties the page's lifetime to this viewer; when ChartTabInfoProvider calls Disposer.dispose on
    // the viewer, the page is disposed with it.
    Disposer.register(this, chartPage)
  }


  override fun update(editedValue: Any?) = Unit
  override fun update() = Unit

  override fun getPreferedFocusComponent(): JComponent? = null
  override fun dispose() = Unit
}
