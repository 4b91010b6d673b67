/*
 * Registers the chart tab with priority 30 and offers it for a grid only while the registry key
 * database.grid.show.chart.tab is on; each call to createTabInfoProvider builds a new
 * ChartTabInfoProvider.
 */
package com.jetbrains.bigdatatools.common.table

import com.intellij.database.datagrid.DataGrid
import com.intellij.database.run.ui.ValueEditorTab
import com.intellij.openapi.util.registry.Registry

class ChartValueEditorTab : ValueEditorTab {
  private val priority: Int = 30

  override fun getPriority(): Int {
    return priority
  }

  override fun createTabInfoProvider(grid: DataGrid): ChartTabInfoProvider {
    return ChartTabInfoProvider(grid)
  }

  override fun applicable(grid: DataGrid): Boolean {
    return Registry.`is`("database.grid.show.chart.tab")
  }
}
