/*
 * Sorts the tree table by turning header clicks into a comparator set on the driver tree model,
 * rather than letting Swing reorder rows. Metadata column clicks arrive through a TableRowSorter
 * whose listener reads the first sort key. Tree column clicks arrive through a mouse listener that
 * toggles treeColumnSortOrder. Both paths end in updateSortTable, and each resets the other: a
 * metadata column sort marks the tree column UNSORTED, and a tree column click clears the sort
 * keys.
 */
package com.jetbrains.bigdatatools.common.rfs.editorviewer

import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import java.awt.event.MouseEvent
import java.awt.event.MouseListener
import javax.swing.SortOrder
import javax.swing.table.JTableHeader
import javax.swing.table.TableModel
import javax.swing.table.TableRowSorter

class RfsTreeTableSorter(val viewer: RfsTreeTableViewer) {
  private val treeTable = viewer.treeTable

  private val treeModel = viewer.treeModel

  private val treeStateSaver = RfsTreeExpendStateSaver(viewer.tree)

  var treeColumnSortOrder = SortOrder.ASCENDING
    private set


  /**
   * sort() does nothing, so Swing never reorders table rows. The sorter only records sort keys and
   * fires the listener.
   */
  private val sorter = object : TableRowSorter<TableModel>(treeTable.table.model) {
    override fun sort() {
    }
  }

  init {
    addMainColumnsSort()
    addFirstColumnSort()
  }


  private fun addMainColumnsSort() {
    val jbTable = treeTable.table
    sorter.addRowSorterListener {
      val columnIndex = sorter.sortKeys.firstOrNull()?.column ?: return@addRowSorterListener
      val columnOrder = sorter.sortKeys.firstOrNull()?.sortOrder ?: return@addRowSorterListener

      // The sort key index is used directly against the model's columns list. Columns that are not
      // RfsTableColumn, such as the name column, are ignored.
      val column = treeModel.columns[columnIndex] as? RfsTableColumn<*> ?: return@addRowSorterListener
      treeColumnSortOrder = SortOrder.UNSORTED
      updateSortTable(columnOrder, column)
    }

    sorter.sortsOnUpdates = false
    jbTable.rowSorter = sorter
  }

  private fun addFirstColumnSort() {
    // Reads the private header field of RfsTreeTable by reflection, which throws if the field is
    // absent.
    val field = RfsTreeTable::class.java.getDeclaredField("myTreeTableHeader")
    field.isAccessible = true
    val table = field.get(treeTable) as JTableHeader
    table.addMouseListener(object : MouseListener {
      override fun mouseClicked(mouseEvent: MouseEvent) {
        // For example, after a metadata column sort the state is UNSORTED, so the first click
        // gives ASCENDING and the next gives DESCENDING.
        treeColumnSortOrder = when (treeColumnSortOrder) {
          SortOrder.ASCENDING -> SortOrder.DESCENDING
          SortOrder.DESCENDING -> SortOrder.ASCENDING
          SortOrder.UNSORTED -> SortOrder.ASCENDING
        }
        sorter.sortKeys = emptyList()

        updateSortTable(treeColumnSortOrder, firstTreeColumn)
      }

      override fun mousePressed(p0: MouseEvent?) {
      }

      override fun mouseReleased(p0: MouseEvent?) {
      }

      override fun mouseEntered(p0: MouseEvent?) {
      }

      override fun mouseExited(p0: MouseEvent?) {
      }

    })
  }

  private fun updateSortTable(sortOrder: SortOrder, rfsTableColumn: RfsTableColumn<*>) {
    val comparator = when (sortOrder) {
      SortOrder.ASCENDING -> rfsTableColumn.getComparatorAsc()
      SortOrder.DESCENDING -> rfsTableColumn.getComparatorDesc()
      SortOrder.UNSORTED -> return
    }
    // Saves expanded paths before setSorting and restores them after, keeping the expansion state
    // across the reorder.
    treeStateSaver.saveExpandedPaths()
    treeModel.driverTreeModel.setSorting(comparator)
    treeStateSaver.restoreExpandedPaths()
  }

  companion object {
    private const val NAME = "NAME"

    /**
     * Yields an empty value for every file and has no per-column comparables. It is only passed to
     * updateSortTable when the tree column header is clicked.
     */
    val firstTreeColumn = object : RfsTableColumn<String>(MessagesBundle.message("column.name.name"), NAME) {
      override fun valueForFileInfo(fileInfo: FileInfo): String = ""
      override fun getColumnComparable(): Array<(FileInfo) -> Comparable<*>> = emptyArray()
    }
  }
}
