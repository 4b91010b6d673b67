/*
 * Supplies one column of one-based row numbers for a fixed count, so row index 0 shows 1, under a
 * blank header.
 */
package com.jetbrains.bigdatatools.common.table.editor

import javax.swing.table.AbstractTableModel

class RowNumberHeaderModel(private val parentRowCount: Int) : AbstractTableModel() {
  override fun getRowCount(): Int = parentRowCount

  override fun getColumnCount(): Int = 1

  override fun getColumnName(column: Int): String = "   "

  override fun getValueAt(rowIndex: Int, columnIndex: Int): Any = rowIndex + 1
}
