/*
 * Single-column table drawn beside a MaterialTable as its row header. It shares the parent's
 * selection model, so selecting header rows selects the same parent rows. Its row height is
 * brought back to the parent's value whenever a row height is read. Property change events keep it
 * in step when the selection model, row height or model changes. It never edits cells and takes no
 * focus.
 */
package com.jetbrains.bigdatatools.table.editor

import com.intellij.ui.table.JBTable
import com.jetbrains.bigdatatools.common.table.MaterialTable

import java.awt.Component
import java.beans.PropertyChangeEvent
import java.beans.PropertyChangeListener

import javax.swing.BorderFactory
import javax.swing.ListSelectionModel
import javax.swing.event.TableModelListener
import javax.swing.table.DefaultTableModel
import javax.swing.table.TableCellRenderer
import javax.swing.table.TableModel

/**
 * Represent JTable for rows of another JTable aka row header
 */
class RowHeader(private val parentTable: MaterialTable) : JBTable(), PropertyChangeListener, TableModelListener {
  init {
    isFocusable = false
    // Sharing one model rather than copying it keeps selection in sync both ways without extra
    // listeners.
    selectionModel = parentTable.selectionModel
    selectionMode = ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
    rowHeight = parentTable.rowHeight
    // Starts empty with one column. The assignment goes through the setModel override below, which
    // puts the header renderer on column 0.
    model = DefaultTableModel(0, 1)
    preferredScrollableViewportSize = preferredSize
    autoCreateRowSorter = false
    showColumns = true
    showGrid = false
    border = BorderFactory.createEmptyBorder()
  }

  override fun prepareRenderer(renderer: TableCellRenderer, row: Int, column: Int): Component {
    val component = super.prepareRenderer(renderer, row, column)
    // Recomputed on each render so the viewport width follows the content, for example when row
    // numbers grow from two to three digits.
    preferredScrollableViewportSize = preferredSize

    return component
  }

  override fun setModel(model: TableModel) {
    // Forced on so the column model is rebuilt from each new model before the renderer is set.
    autoCreateColumnsFromModel = true
    super.setModel(model)
    val columnModel = columnModel
    // A model with zero columns leaves nothing to style.
    if (columnModel.columnCount > 0) {
      val column = columnModel.getColumn(0)
      column.cellRenderer = MaterialTable.SimpleHeaderRenderer()
    }
  }

  override fun getRowHeight(row: Int): Int {
    val height = super.getRowHeight()
    // Rewriting rowHeight only on a mismatch avoids a relayout on every read.
    if (height != parentTable.rowHeight) {
      rowHeight = parentTable.rowHeight
    }

    return super.getRowHeight(row)
  }

  override fun isCellEditable(row: Int, column: Int): Boolean {
    return false
  }

  override fun propertyChange(e: PropertyChangeEvent) {
    if ("selectionModel" == e.propertyName) {
      // Re-adopts whatever selection model the parent now holds, so the two tables stay linked
      // after a swap.
      setSelectionModel(parentTable.selectionModel)
    }

    if ("rowHeight" == e.propertyName) {
      repaint()
    }

    if ("model" == e.propertyName) {
      revalidate()
    }
  }
}
