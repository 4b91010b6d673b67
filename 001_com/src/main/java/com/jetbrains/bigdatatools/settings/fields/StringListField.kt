/*
 * Edits a list of strings held in a connection settings property as a one-column table with add
 * and remove toolbar buttons. The constructor reads the starting list through prop from
 * initSettings and puts one row per string. Reading value commits any open cell edit and collects
 * the text of every row in order. apply writes that list back through prop, and isModified
 * compares it with the list stored on a connection.
 */
package com.jetbrains.bigdatatools.settings.fields

import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.table.JBTable
import com.jetbrains.bigdatatools.settings.ModificationKey
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import java.awt.Dimension
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.table.DefaultTableModel
import kotlin.reflect.KMutableProperty1

class StringListField<D : ConnectionData>(private val prop: KMutableProperty1<D, List<String>>,
                                          key: ModificationKey,
                                          val initSettings: D) : WrappedComponent<D>(key) {
  private val prefixList = JBTable()
  private val prefixModel = prefixList.model as DefaultTableModel
  private val component: JPanel = ToolbarDecorator.createDecorator(prefixList)
    .setRemoveAction {
      // Ends any open cell edit before rows change, so the editor is not left on a row that has
      // been removed.
      prefixList.cellEditor?.stopCellEditing()
      // Remove from the bottom up so earlier removals don't shift the remaining indices
      prefixList.selectedRows.reversed().forEach { prefixModel.removeRow(it) }
      // After removal the last remaining row is selected: with three rows and one removed,
      // rowCount is 2, so row 1 is selected.
      if (prefixList.rowCount > 0)
        prefixList.setRowSelectionInterval(prefixList.rowCount - 1, prefixList.rowCount - 1)
      prefixList.requestFocus()
    }
    .setAddAction {
      prefixList.cellEditor?.stopCellEditing()
      // The new row holds an empty string, and value includes it until the user types something.
      prefixModel.addRow(arrayOf(""))
      prefixList.setRowSelectionInterval(prefixList.rowCount - 1, prefixList.rowCount - 1)
      prefixList.requestFocus()
    }.createPanel().apply {
      // Keeps the decorator's own preferred width but fixes the preferred height at 200 pixels.
      preferredSize = Dimension(preferredSize.width, 200)
    }

  init {
    prefixModel.addColumn("Equivalent root prefixes")

    prop.get(initSettings).forEach {
      prefixModel.addRow(arrayOf(it))
    }
  }

  override val value: List<String>
    get() {
      // Commits text still in the cell editor so that apply and isModified see what the user
      // typed.
      prefixList.cellEditor?.stopCellEditing()
      return (0 until prefixList.model.rowCount).map { prefixList.getValueAt(it, 0).toString() }
    }

  override fun apply(conn: D) = prop.set(conn, value)
  override fun getComponent(): JComponent = component
  /**
   * List equality depends on order, so reordered but otherwise equal lists count as modified.
   */
  override fun isModified(conn: D): Boolean = prop.get(conn) != value
}
