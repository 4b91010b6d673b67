/*
 * Grid helper that turns off editing: each override here answers false, so a grid using it cannot
 * edit cells, add rows or change columns, and all other behaviour is inherited from
 * GridHelperImpl.
 */
package com.jetbrains.bigdatatools.common.table

import com.intellij.database.datagrid.CoreGrid
import com.intellij.database.datagrid.GridColumn
import com.intellij.database.datagrid.GridHelperImpl
import com.intellij.database.datagrid.GridRow

class BdiGridHelper : GridHelperImpl() {

  override fun hasTargetForEditing(grid: CoreGrid<GridRow, GridColumn>): Boolean = false

  override fun canAddRow(grid: CoreGrid<GridRow, GridColumn>): Boolean = false

  override fun isEditable(grid: CoreGrid<GridRow, GridColumn>): Boolean = false

  override fun canMutateColumns(grid: CoreGrid<GridRow, GridColumn>): Boolean = false
}
