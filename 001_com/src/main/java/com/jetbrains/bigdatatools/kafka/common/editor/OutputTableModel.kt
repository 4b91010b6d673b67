/*
 * A Swing table model that keeps rows in insertion order. Cells are computed on demand by
 * `valueAt` from the row object and column index, and `columnModel` gives each index its header
 * name.
 */
package com.jetbrains.bigdatatools.kafka.common.editor

import javax.swing.table.AbstractTableModel
import javax.swing.table.DefaultTableColumnModel
import javax.swing.table.TableColumn

/**
 * Rows of the producer and consumer output tables; [valueAt] gives a row's value in a column.
 */
class OutputTableModel<T>(private val columnNames: List<String>, private val valueAt: (T, Int) -> Any?) : AbstractTableModel() {
  private val rows = mutableListOf<T>()

  val columnModel = DefaultTableColumnModel().apply {
    columnNames.forEachIndexed { index, name -> addColumn(TableColumn(index).apply { headerValue = name }) }
  }

  /**
   * Returns a copy, so callers hold a snapshot that later adds or clears do not change.
   */
  val elements: List<T> get() = rows.toList()

  fun addElement(element: T) {
    rows.add(element)
    // Notifies listeners of the new last row only; earlier rows are untouched.
    fireTableRowsInserted(rows.size - 1, rows.size - 1)
  }

  fun clear() {
    rows.clear()
    fireTableDataChanged()
  }

  override fun getRowCount(): Int = rows.size

  override fun getColumnCount(): Int = columnNames.size

  override fun getColumnName(column: Int): String = columnNames[column]

  override fun getValueAt(rowIndex: Int, columnIndex: Int): Any? = valueAt(rows[rowIndex], columnIndex)
}
