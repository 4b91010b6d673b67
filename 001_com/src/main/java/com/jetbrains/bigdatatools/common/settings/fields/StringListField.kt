/*
 * Edits a list of strings as a one-column table inside a toolbar with add and remove actions,
 * bound to a List<String> property. Rows are seeded from initSettings in list order. value ends
 * any open cell edit and then reads every row back in order. apply and isModified write or compare
 * that list through prop.
 */
package com.jetbrains.bigdatatools.common.settings.fields

import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.table.JBTable
import com.jetbrains.bigdatatools.common.settings.ModificationKey
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import java.awt.Dimension
import javax.swing.JComponent
import javax.swing.table.DefaultTableModel
import kotlin.reflect.KMutableProperty1

class StringListField<D : ConnectionData>(private val prop: KMutableProperty1<D, List<String>>, key: ModificationKey, val initSettings: D)
  : WrappedComponent<D>(key) {
  private val prefixList = JBTable()
  /**
   * The cast only holds while the table keeps a DefaultTableModel.
   */
  private val prefixModel = prefixList.model as DefaultTableModel

  override val component: JComponent = ToolbarDecorator.createDecorator(prefixList).setRemoveAction {
      // Ends any active edit first so typed text is committed and not written into a row that is
      // about to be removed.
      prefixList.cellEditor?.stopCellEditing()
      val selectedRows = prefixList.selectedRows
      // Remove from the bottom so earlier removals don't shift later indices
      selectedRows.reversed().forEach {
        prefixModel.removeRow(it)
      }

      // After removal, selection moves to the last row rather than next to the removed ones. It is
      // skipped on an empty table, where index -1 would be out of range.
      if (prefixList.rowCount > 0) {
        prefixList.setRowSelectionInterval(prefixList.rowCount - 1, prefixList.rowCount - 1)
      }
      prefixList.requestFocus()
    } .setAddAction {
      prefixList.cellEditor?.stopCellEditing()
      // New rows start as empty strings, and value returns "" for them unless they are edited.
      prefixModel.addRow(arrayOf(""))

      prefixList.setRowSelectionInterval(prefixList.rowCount - 1, prefixList.rowCount - 1)
      prefixList.requestFocus()
    }.createPanel()

  init {
    // Keeps the decorator's preferred width but fixes the height at 200.
    component.preferredSize = Dimension(component.preferredSize.width, 200)

    // The column must exist before rows are added, because each one-element row array fills column
    // 0.
    prefixModel.addColumn("Equivalent root prefixes")

    for (it in prop.get(initSettings)) {
      prefixModel.addRow(arrayOf(it))
    }
  }

  override val value: List<String>
    get() {
      // Commits an in-progress edit so value, apply and isModified see what the user typed.
      prefixList.cellEditor?.stopCellEditing()
      return (0 until prefixList.model.rowCount).map { prefixList.getValueAt(it, 0).toString() }
    }

  override fun apply(conn: D) {
    prop.set(conn, value)
  }

  override fun isModified(conn: D): Boolean {
    // List equality is element-wise and order-sensitive.
    return prop.get(conn) != value
  }
}
