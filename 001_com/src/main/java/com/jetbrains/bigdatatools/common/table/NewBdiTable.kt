/*
 * Adapts a DataGrid to the BdiTable interface, reading the component, focus target and disposable
 * from the grid on each access.
 */
package com.jetbrains.bigdatatools.common.table

import com.intellij.database.datagrid.DataGrid
import com.intellij.openapi.Disposable
import javax.swing.JComponent

class NewBdiTable(private val grid: DataGrid) : BdiTable {
  override val component: JComponent
    get() = grid.panel.component

  override val preferredFocusedComponent: JComponent
    get() = grid.preferredFocusedComponent

  override val disposable: Disposable
    get() = grid
}
