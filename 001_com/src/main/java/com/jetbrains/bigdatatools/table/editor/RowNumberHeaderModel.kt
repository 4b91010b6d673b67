/*
 * One-column model for a row header. It reports a fixed row count captured at construction and
 * shows 1-based row numbers.
 */
package com.jetbrains.bigdatatools.table.editor

import javax.swing.table.AbstractTableModel

class RowNumberHeaderModel(private val parentRowCount: Int) : AbstractTableModel() {
  override fun getRowCount(): Int {
    return parentRowCount
  }

  override fun getColumnCount(): Int {
    return 1
  }

  override fun getColumnName(column: Int): String {
    return "   "
  }

  /**
   * Row index 0 shows 1 and index 9 shows 10.
   */
  override fun getValueAt(rowIndex: Int, columnIndex: Int): Any {
    return rowIndex + 1
  }
}
