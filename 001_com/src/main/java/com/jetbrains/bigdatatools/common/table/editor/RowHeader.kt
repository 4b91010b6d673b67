/*
 * Draws a non-editable row header table beside a parent table and shares the parent's selection
 * model, so a row selected in one is selected in the other. Row height is copied from the parent
 * whenever a height is requested. The preferred viewport size is refreshed on every render, so the
 * header's width follows its content. On property change events it re-adopts the parent's
 * selection model, repaints on row height changes and revalidates on model changes.
 */
package com.jetbrains.bigdatatools.common.table.editor

import com.intellij.ui.IdeBorderFactory
import com.intellij.ui.JBColor
import com.intellij.ui.table.JBTable
import com.jetbrains.bigdatatools.common.table.MaterialTable

import java.awt.Component
import java.beans.PropertyChangeEvent
import java.beans.PropertyChangeListener

import javax.swing.ListSelectionModel
import javax.swing.event.TableModelListener
import javax.swing.table.DefaultTableModel
import javax.swing.table.TableCellRenderer
import javax.swing.table.TableModel

class RowHeader(private val parentTable: MaterialTable) : JBTable(), PropertyChangeListener, TableModelListener {
  override fun prepareRenderer(renderer: TableCellRenderer, row: Int, column: Int): Component {
    val component = super.prepareRenderer(renderer, row, column)
    preferredScrollableViewportSize = preferredSize
    return component
  }

  override fun setModel(model: TableModel) {
    // Columns are rebuilt from each new model so that column 0 exists before its renderer is set.
    autoCreateColumnsFromModel = true
    super.setModel(model)
    if (columnModel.columnCount > 0) {
      columnModel.getColumn(0).cellRenderer = MaterialTable.SimpleHeaderRenderer()
    }
  }

  override fun getRowHeight(row: Int): Int {
    if (super.getRowHeight() != parentTable.getRowHeight()) {
      super.setRowHeight(parentTable.getRowHeight())
    }

    return super.getRowHeight(row)
  }

  override fun isCellEditable(row: Int, column: Int): Boolean {
    return false
  }

  init {
    isFocusable = false
    // The header reuses the parent's selection model instance rather than copying selections
    // between two models.
    selectionModel = parentTable.selectionModel
    setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION)
    rowHeight = parentTable.getRowHeight()
    // This model is a one-column, zero-row starting point until a real model is set.
    model = DefaultTableModel(0, 1)
    preferredScrollableViewportSize = preferredSize
    autoCreateRowSorter = false
    setShowColumns(true)
    showGrid = false
    border = IdeBorderFactory.createBorder(JBColor.LIGHT_GRAY, 4)
  }

  override fun propertyChange(e: PropertyChangeEvent) {
    if ("selectionModel" == e.propertyName) {
      selectionModel = parentTable.selectionModel
    }

    if ("rowHeight" == e.propertyName) {
      repaint()
    }

    if ("model" == e.propertyName) {
      revalidate()
    }
  }
}
