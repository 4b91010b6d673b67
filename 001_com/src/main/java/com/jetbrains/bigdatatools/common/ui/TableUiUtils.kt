/*
 * Wraps an editable table in a toolbar panel: the add button appends a supplied row and opens its
 * first cell for editing, and the remove button deletes the selected row. Both helpers turn on
 * sorting by the first column, so every row index passed between the view and the model is
 * converted.
 */
package com.jetbrains.bigdatatools.common.ui

import com.intellij.ui.TableUtil
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.table.JBTable
import com.intellij.ui.table.TableView
import com.intellij.util.ui.ListTableModel

import javax.swing.JPanel
import javax.swing.RowSorter
import javax.swing.SortOrder
import javax.swing.table.DefaultTableModel

object TableUiUtils {
  fun decorateTable(table: JBTable, model: DefaultTableModel, newObjectSupplier: () -> Array<Any?>): JPanel {
    table.autoCreateRowSorter = true
    table.rowSorter.sortKeys = listOf(RowSorter.SortKey(0, SortOrder.ASCENDING))
    return ToolbarDecorator.createDecorator(table).setAddAction {
      val newObject = newObjectSupplier()
      model.addRow(newObject)
      // The model appends the row at the end, but sorting may show it elsewhere. For example, a
      // new row at model index 4 can sit at view index 0, so selection and editing use the view
      // index.
      val tableIndex = table.convertRowIndexToView(model.rowCount - 1)
      table.setRowSelectionInterval(tableIndex, tableIndex)
      table.editCellAt(tableIndex, 0)
      TableUtil.scrollSelectionToVisible(table)
    }.setRemoveAction {
      if (table.selectedRow != -1) {
        // selectedRow is a view index and is -1 when nothing is selected, while removeRow needs
        // the model index.
        val modelIndex = table.convertRowIndexToModel(table.selectedRow)
        model.removeRow(modelIndex)
      }
    }.createPanel()
  }

  fun <Item> decorateListTable(table: TableView<Item>, newObjectSupplier: () -> Item): JPanel {
    table.autoCreateRowSorter = true
    table.rowSorter.sortKeys = listOf(RowSorter.SortKey(0, SortOrder.ASCENDING))
    val model = table.listTableModel
    return ToolbarDecorator.createDecorator(table).setAddAction {
      val newItem = newObjectSupplier()
      model.addRow(newItem)
      val tableIndex = table.convertRowIndexToView(model.rowCount - 1)
      table.setRowSelectionInterval(tableIndex, tableIndex)
      table.editCellAt(tableIndex, 0)
      TableUtil.scrollSelectionToVisible(table)
    }.setRemoveAction {
      if (table.selectedRow != -1) {
        val modelIndex = table.convertRowIndexToModel(table.selectedRow)
        model.removeRow(modelIndex)
      }
    }.createPanel()
  }
}
