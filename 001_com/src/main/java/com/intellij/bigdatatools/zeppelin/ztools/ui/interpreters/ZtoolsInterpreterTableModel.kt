/*
 * Backs a two-column table. Column 0 is an editable Boolean check box for each interpreter, and
 * column 1 is the interpreter's read-only name. Ticks are kept in a BooleanArray parallel to the
 * list, and selected reads back the interpreters still ticked, in list order.
 */
package com.intellij.bigdatatools.zeppelin.ztools.ui.interpreters

import com.intellij.bigdatatools.zeppelin.models.interpreter.InterpreterSettings
import javax.swing.table.AbstractTableModel

/**
 * The interpreters offered for the ZTools update: a check box (all ticked at first) and the interpreter's name.
 */
class ZtoolsInterpreterTableModel(private val interpreters: List<InterpreterSettings>) : AbstractTableModel() {
  /**
   * Indexed like interpreters, so the tick of row i is checked[i].
   */
  private val checked = BooleanArray(interpreters.size) { true }

  val selected: List<InterpreterSettings>
    get() = interpreters.filterIndexed { index, _ -> checked[index] }

  override fun getRowCount(): Int = interpreters.size

  override fun getColumnCount(): Int = 2

  override fun getColumnName(column: Int): String = if (column == 0) "Update" else "Interpreter"

  /**
   * Reporting the Boolean class lets the table render and edit column 0 as check boxes.
   */
  override fun getColumnClass(columnIndex: Int): Class<*> = if (columnIndex == 0) java.lang.Boolean::class.java else String::class.java

  override fun isCellEditable(rowIndex: Int, columnIndex: Int): Boolean = columnIndex == 0

  override fun getValueAt(rowIndex: Int, columnIndex: Int): Any =
    if (columnIndex == 0) checked[rowIndex] else interpreters[rowIndex].name

  override fun setValueAt(aValue: Any?, rowIndex: Int, columnIndex: Int) {
    // Any value other than true, including null, unticks the row. Edits to column 1 change
    // nothing.
    if (columnIndex == 0) checked[rowIndex] = aValue == true
    fireTableCellUpdated(rowIndex, columnIndex)
  }
}
