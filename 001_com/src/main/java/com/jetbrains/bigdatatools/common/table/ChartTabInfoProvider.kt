/*
 * Supplies the chart tab for a grid's value editor. It takes its title from MessagesBundle and its
 * toolbar from a registered action group. It owns one ChartCellViewer, created in init before
 * updateTabInfo runs, and disposes that viewer through Disposer when the provider itself is
 * disposed.
 */
package com.jetbrains.bigdatatools.common.table

import com.intellij.database.datagrid.DataGrid
import com.intellij.database.run.ui.CellViewer
import com.intellij.database.run.ui.TabInfoProvider
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.common.util.MessagesBundle

class ChartTabInfoProvider(grid: DataGrid) : TabInfoProvider(MessagesBundle.message("table.chart.tab.name"),
                                                             ActionManager.getInstance().getAction("Console.TableResult.EditMaximized.Chart.Group") as ActionGroup) {
  private val viewer: ChartCellViewer

  init {
    this.viewer = ChartCellViewer(grid)
    updateTabInfo()
  }

  override fun getViewer(): CellViewer {
    return viewer
  }

  override fun dispose() {
    Disposer.dispose(viewer)
  }
}
