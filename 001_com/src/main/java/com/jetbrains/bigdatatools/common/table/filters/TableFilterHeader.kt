/*
 * Per-column filter fields drawn above a table header and kept in step with the column model.
 * Fields are keyed by model column index, positioned by absolute bounds matching view column
 * widths, and every text change rebuilds the row filter on the table's TableRowSorter. Installing
 * adds a column model listener and, on a later EDT turn, puts this panel with the table header
 * into the scroll pane's column header; uninstalling removes the listener, the filter and that
 * header.
 */
package com.jetbrains.bigdatatools.common.table.filters

import java.awt.BorderLayout
import java.awt.Dimension
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JTable
import javax.swing.JTextField
import javax.swing.RowFilter
import javax.swing.SwingUtilities
import javax.swing.event.ChangeEvent
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener
import javax.swing.event.ListSelectionEvent
import javax.swing.event.TableColumnModelEvent
import javax.swing.event.TableColumnModelListener
import javax.swing.table.TableModel
import javax.swing.table.TableRowSorter

/**
 * A row of text fields above the table header, one per column; a row stays visible when each of
 * its cells contains the text of its column's field (ignoring case). Setting table to null removes
 * the filters.
 */
class TableFilterHeader(table: JTable?) : JPanel(null) {
  private val fields = mutableMapOf<Int, JTextField>()
  /**
   * Adding or removing a column recreates the fields; moving or resizing one only repositions
   * them.
   */
  private val columnListener = object : TableColumnModelListener {
    override fun columnAdded(e: TableColumnModelEvent) = rebuild()
    override fun columnRemoved(e: TableColumnModelEvent) = rebuild()
    override fun columnMoved(e: TableColumnModelEvent) = layoutFields()
    override fun columnMarginChanged(e: ChangeEvent) = layoutFields()
    override fun columnSelectionChanged(e: ListSelectionEvent) = Unit
  }
  private var headerPanel: JPanel? = null

  var table: JTable? = null
    set(value) {
      field?.let { uninstall(it) }
      field = value
      value?.let { install(it) }
    }

  init {
    // Runs after the fields above are initialized, because the setter calls install, which uses
    // them.
    this.table = table
  }

  private fun install(table: JTable) {
    table.columnModel.addColumnModelListener(columnListener)
    rebuild()
    // Deferred so the table can be placed in its scroll pane first; without a scroll pane no
    // filter row is shown.
    SwingUtilities.invokeLater { attachToScrollPane(table) }
  }

  private fun uninstall(table: JTable) {
    table.columnModel.removeColumnModelListener(columnListener)
    (table.rowSorter as? TableRowSorter<*>)?.rowFilter = null
    val scrollPane = SwingUtilities.getAncestorOfClass(JScrollPane::class.java, table) as? JScrollPane
    // The plain header is put back only while the scroll pane still shows this panel.
    if (scrollPane != null && headerPanel != null && scrollPane.columnHeader?.view == headerPanel) {
      scrollPane.setColumnHeaderView(table.tableHeader)
    }
    headerPanel = null
  }

  private fun attachToScrollPane(table: JTable) {
    // Skips a stale call when another table was set before this one ran.
    if (this.table != table) return
    val scrollPane = SwingUtilities.getAncestorOfClass(JScrollPane::class.java, table) as? JScrollPane ?: return
    val panel = JPanel(BorderLayout())
    panel.add(this, BorderLayout.NORTH)
    panel.add(table.tableHeader, BorderLayout.CENTER)
    headerPanel = panel
    scrollPane.setColumnHeaderView(panel)
  }

  private fun rebuild() {
    val table = table ?: return
    // Typed text is kept by model index, so a rebuild keeps the filters of columns that remain.
    val old = fields.mapValues { it.value.text }
    removeAll()
    fields.clear()
    for (i in 0 until table.columnModel.columnCount) {
      val modelIndex = table.columnModel.getColumn(i).modelIndex
      val field = JTextField(old[modelIndex] ?: "")
      field.document.addDocumentListener(object : DocumentListener {
        override fun insertUpdate(e: DocumentEvent) = applyFilter()
        override fun removeUpdate(e: DocumentEvent) = applyFilter()
        override fun changedUpdate(e: DocumentEvent) = applyFilter()
      })
      fields[modelIndex] = field
      add(field)
    }
    layoutFields()
    applyFilter()
  }

  private fun layoutFields() {
    val table = table ?: return
    var x = 0
    // All fields share the first field's preferred height, and the panel is as wide as all columns
    // together.
    val height = fields.values.firstOrNull()?.preferredSize?.height ?: 0
    for (i in 0 until table.columnModel.columnCount) {
      val column = table.columnModel.getColumn(i)
      fields[column.modelIndex]?.setBounds(x, 0, column.width, height)
      x += column.width
    }
    preferredSize = Dimension(x, height)
    revalidate()
    repaint()
  }

  private fun applyFilter() {
    val table = table ?: return
    val filters = fields.filterValues { it.text.isNotEmpty() }.mapValues { it.value.text.lowercase() }
    // A table without a TableRowSorter gets a new one for its model.
    @Suppress("UNCHECKED_CAST")
    val sorter = table.rowSorter as? TableRowSorter<TableModel> ?: TableRowSorter(table.model).also { table.rowSorter = it }
    sorter.rowFilter = if (filters.isEmpty()) null
    else object : RowFilter<TableModel, Int>() {
      /**
       * Entry columns are model indexes like the field keys; every non-empty field must match,
       * e.g. "ab" keeps a cell "xABy".
       */
      override fun include(entry: Entry<out TableModel, out Int>): Boolean =
        filters.all { (column, text) -> entry.getStringValue(column).lowercase().contains(text) }
    }
  }
}
