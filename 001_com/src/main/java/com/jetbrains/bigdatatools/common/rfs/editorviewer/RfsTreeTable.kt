/*
 * Puts a tree beside a table whose rows mirror the tree's visible rows, so each tree row has its
 * metadata cells beside it. The table model takes its row count and cell values from the tree's
 * row paths. Every model change and every expand or collapse refires the whole table and restores
 * the selection. Row heights, vertical scrolling and selection are kept in step between the two
 * sides, and a shared flag stops the two selection listeners from echoing each other.
 */
package com.jetbrains.bigdatatools.common.rfs.editorviewer

import com.intellij.ui.OnePixelSplitter
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.table.JBTable
import com.intellij.ui.treeStructure.Tree
import com.jetbrains.bigdatatools.common.ui.treemodel.AsyncTreeTableModel
import java.awt.BorderLayout
import java.awt.Component
import javax.swing.JPanel
import javax.swing.JTable
import javax.swing.ListSelectionModel
import javax.swing.ScrollPaneConstants
import javax.swing.SortOrder
import javax.swing.event.TreeExpansionEvent
import javax.swing.event.TreeExpansionListener
import javax.swing.event.TreeModelEvent
import javax.swing.event.TreeModelListener
import javax.swing.table.AbstractTableModel
import javax.swing.table.DefaultTableCellRenderer
import javax.swing.table.DefaultTableColumnModel
import javax.swing.table.JTableHeader
import javax.swing.table.TableColumn

/**
 * A tree beside a table whose rows follow the visible rows of the tree. The tree shows column 0 of
 * [model]; the table shows the other columns, with model column indexes equal to those of [model].
 */
class RfsTreeTable(val model: AsyncTreeTableModel) : JPanel(BorderLayout()) {
  val tree: Tree = Tree(model)

  private val rowsModel = object : AbstractTableModel() {
    // The count is the tree's visible rows, not the model's nodes; children of a collapsed node
    // have no table row.
    override fun getRowCount(): Int = tree.rowCount

    override fun getColumnCount(): Int = model.columnCount

    override fun getColumnName(column: Int): String = model.getColumnName(column)

    override fun getValueAt(rowIndex: Int, columnIndex: Int): Any? {
      // A row past the tree's current rows gives an empty cell instead of failing.
      val node = tree.getPathForRow(rowIndex)?.lastPathComponent ?: return null
      return model.getValueAt(node, columnIndex)
    }
  }

  val table: JBTable = JBTable(rowsModel)

  private val myTreeTableHeader: JTableHeader

  /**
   * Set while one side's selection is copied to the other, so the receiving side's listener
   * ignores the event and the copy does not loop back.
   */
  private var syncingSelection = false

  private var firstColumnSortOrder: () -> SortOrder = { SortOrder.UNSORTED }

  init {
    tree.isRootVisible = true
    tree.showsRootHandles = true
    // A tree without a fixed row height (0 or less) takes the table's height. The tree is then set
    // to the same value so that row i lines up on both sides.
    table.rowHeight = tree.rowHeight.takeIf { it > 0 } ?: table.rowHeight
    tree.rowHeight = table.rowHeight
    table.setShowGrid(false)
    table.autoResizeMode = JTable.AUTO_RESIZE_ALL_COLUMNS
    table.selectionModel.selectionMode = ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
    // The tree stands for column 0, so the table does not show it
    if (table.columnModel.columnCount > 0) table.columnModel.removeColumn(table.columnModel.getColumn(0))

    // The tree's scroll pane gets its own one-column header, so the name title sits level with the
    // table's header.
    val nameColumns = DefaultTableColumnModel().apply {
      addColumn(TableColumn(0).apply { headerValue = model.getColumnName(0) })
    }
    myTreeTableHeader = JTableHeader(nameColumns)

    val treeScroll = JBScrollPane(tree).apply {
      setColumnHeaderView(myTreeTableHeader)
      // Neither side shows a vertical bar except the table, and both always show a horizontal one,
      // so the two viewports keep the same height while sharing one vertical scroll model.
      verticalScrollBarPolicy = ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER
      horizontalScrollBarPolicy = ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS
    }
    val tableScroll = JBScrollPane(table).apply {
      horizontalScrollBarPolicy = ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS
    }
    treeScroll.verticalScrollBar.model = tableScroll.verticalScrollBar.model

    val splitter = OnePixelSplitter(false, 0.4f)
    splitter.firstComponent = treeScroll
    splitter.secondComponent = tableScroll
    add(splitter, BorderLayout.CENTER)

    model.addTreeModelListener(object : TreeModelListener {
      override fun treeNodesChanged(e: TreeModelEvent) = rowsChanged()
      override fun treeNodesInserted(e: TreeModelEvent) = rowsChanged()
      override fun treeNodesRemoved(e: TreeModelEvent) = rowsChanged()
      override fun treeStructureChanged(e: TreeModelEvent) = rowsChanged()
    })
    tree.addTreeExpansionListener(object : TreeExpansionListener {
      override fun treeExpanded(event: TreeExpansionEvent) = rowsChanged()
      override fun treeCollapsed(event: TreeExpansionEvent) = rowsChanged()
    })
    tree.addTreeSelectionListener {
      if (syncingSelection) return@addTreeSelectionListener
      syncingSelection = true
      try {
        table.clearSelection()
        // Tree rows past the table's row count are skipped, because the table may not yet have
        // been refired for a node that was just expanded.
        tree.selectionRows?.forEach { row -> if (row < table.rowCount) table.addRowSelectionInterval(row, row) }
      }
      finally {
        syncingSelection = false
      }
    }
    table.selectionModel.addListSelectionListener {
      // Adjusting events are skipped, so a drag selection is copied to the tree only once it
      // settles.
      if (syncingSelection || it.valueIsAdjusting) return@addListSelectionListener
      syncingSelection = true
      try {
        // Table rows and tree rows share indexes, so the selected table rows can be used directly
        // as tree rows.
        tree.selectionRows = table.selectedRows
      }
      finally {
        syncingSelection = false
      }
    }
  }

  private fun rowsChanged() {
    // Refiring the data clears the table's selection. The tree's rows are therefore read first and
    // added back, with the flag set so they are not pushed into the tree again.
    val selected = tree.selectionRows
    syncingSelection = true
    try {
      rowsModel.fireTableDataChanged()
      selected?.forEach { row -> if (row < table.rowCount) table.addRowSelectionInterval(row, row) }
    }
    finally {
      syncingSelection = false
    }
  }

  /**
   * The name header shows the sort order of the tree column that [sorter] keeps.
   */
  fun setupFirstColumnRenderer(sorter: RfsTreeTableSorter) {
    // The order is read through a lambda at every paint, so the arrow follows later changes in the
    // sorter.
    firstColumnSortOrder = { sorter.treeColumnSortOrder }
    val defaultRenderer = myTreeTableHeader.defaultRenderer
    myTreeTableHeader.defaultRenderer = object : DefaultTableCellRenderer() {
      override fun getTableCellRendererComponent(table: JTable?, value: Any?, isSelected: Boolean, hasFocus: Boolean,
                                                 row: Int, column: Int): Component {
        // The title gets an up arrow for ascending order and a down arrow for descending order;
        // drawing is left to the header's previous renderer.
        val arrow = when (firstColumnSortOrder()) {
          SortOrder.ASCENDING -> " \u2191"
          SortOrder.DESCENDING -> " \u2193"
          SortOrder.UNSORTED -> ""
        }
        return defaultRenderer.getTableCellRendererComponent(table, "$value$arrow", isSelected, hasFocus, row, column)
      }
    }
  }
}
