/*
 * Pages a JTable by setting a row filter on its TableRowSorter that passes one page of model rows.
 * It also adds a bar with < and > buttons and a "page / count" label. Assigning table undoes this
 * on the old table, shows page 1 and, on a later event, puts the bar below the table's scroll
 * pane.
 */
package com.intellij.bigdatatools.visualization.table.paging

import java.awt.BorderLayout
import java.awt.FlowLayout
import javax.swing.JButton
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JTable
import javax.swing.RowFilter
import javax.swing.SwingUtilities
import javax.swing.table.TableModel
import javax.swing.table.TableRowSorter

/**
 * Shows the rows of [table] page by page: only the model rows of [currentPage] (1 first) pass the sorter's filter, and
 * a bar below the table's scroll pane moves between the pages. Setting table to null shows all rows again.
 */
class TablePaginator(var pageSize: Int = 250) {
  var currentPage: Int = 1
    private set

  private val label = JLabel()
  private val bar = JPanel(FlowLayout(FlowLayout.LEFT)).apply {
    add(JButton("<").apply { addActionListener { showPage(currentPage - 1) } })
    add(label)
    add(JButton(">").apply { addActionListener { showPage(currentPage + 1) } })
  }

  var table: JTable? = null
    set(value) {
      field?.let { uninstall(it) }
      field = value
      // Attaching waits for invokeLater so that the table already sits in its scroll pane.
      value?.let { showPage(1); SwingUtilities.invokeLater { attach(it) } }
    }

  /**
   * A ceiling division with at least one page. With a page size of 250: 0 rows give 1, 250 give 1
   * and 251 give 2.
   */
  val pageCount: Int
    get() = maxOf(1, ((table?.model?.rowCount ?: 0) + pageSize - 1) / pageSize)

  fun showPage(page: Int) {
    val table = table ?: return
    // Clamped, so < on page 1 and > on the last page stay where they are.
    currentPage = page.coerceIn(1, pageCount)
    val first = (currentPage - 1) * pageSize
    (table.rowSorter as? TableRowSorter<*>)?.rowFilter = object : RowFilter<TableModel, Int>() {
      // The identifier is the model row index. Page 2 with a size of 250 passes rows 250 to 499.
      override fun include(entry: Entry<out TableModel, out Int>): Boolean = entry.identifier in first until first + pageSize
    }
    label.text = "$currentPage / $pageCount"
  }

  private fun attach(table: JTable) {
    // Skipped when table was replaced before this deferred call ran.
    if (this.table !== table) return
    val scrollPane = SwingUtilities.getAncestorOfClass(JScrollPane::class.java, table) as? JScrollPane ?: return
    (scrollPane.parent as? JPanel)?.takeIf { it.layout is BorderLayout }?.let {
      it.add(bar, BorderLayout.SOUTH)
      it.revalidate()
    }
  }

  private fun uninstall(table: JTable) {
    (table.rowSorter as? TableRowSorter<*>)?.rowFilter = null
    // Removes the bar from wherever it was attached.
    bar.parent?.let { it.remove(bar); it.revalidate(); it.repaint() }
  }
}
