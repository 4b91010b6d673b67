package com.intellij.bigdatatools.visualization.inlays.utils

import java.awt.event.MouseEvent
import java.awt.event.MouseListener
import javax.swing.JTable
import javax.swing.event.ChangeEvent
import javax.swing.event.ListSelectionEvent
import javax.swing.event.TableColumnModelEvent
import javax.swing.event.TableColumnModelListener
import javax.swing.table.TableColumn

/**
 * Observes JTable column resize and notifies when the user finished the resizing
 */
class TableColumnResizeObserver private constructor(private val table: JTable) : MouseListener, TableColumnModelListener {

  /**
   * Column captured at the first margin change of a drag; null while no resize is pending.
   */
  private var resizingColumn: TableColumn? = null

  /**
   * Called when column resize ends
   */
  var onResizeFinished: (TableColumn) -> Unit = {}

  companion object {
    /**
     * One observer listens on both the header, for mouse release, and the column model, for margin
     * changes.
     */
    fun installOn(table: JTable): TableColumnResizeObserver {
      val saver = TableColumnResizeObserver(table)
      table.tableHeader.addMouseListener(saver)
      table.columnModel.addColumnModelListener(saver)
      return saver
    }
  }

  /**
   * Notifies at most once per drag, because the column is cleared after notifying. Also called
   * with null when the header reports no active resize, which flushes a pending column without a
   * mouse release.
   */
  override fun mouseReleased(e: MouseEvent?) {
    resizingColumn?.let { column ->
      onResizeFinished(column)
      resizingColumn = null
    }
  }

  //region unused transitive MouseListener implementations
  override fun mouseEntered(e: MouseEvent?) {}
  override fun mouseClicked(e: MouseEvent?) {}
  override fun mouseExited(e: MouseEvent?) {}
  override fun mousePressed(e: MouseEvent?) {}
  //endregion


  override fun columnMarginChanged(e: ChangeEvent?) {
    // column resize process is started
    if (table.tableHeader.resizingColumn != null) {
      // Keeps the first column seen, so later margin events in the same drag don't replace it.
      if (resizingColumn == null) {
        resizingColumn = table.tableHeader.resizingColumn
      }
    }
    else {
      // no resize process is going on, so just trigger event
      mouseReleased(null)
    }
  }


  //region unused TableColumnModelListener implementations
  override fun columnAdded(e: TableColumnModelEvent?) {}
  override fun columnRemoved(e: TableColumnModelEvent?) {}
  override fun columnSelectionChanged(e: ListSelectionEvent?) {}
  override fun columnMoved(e: TableColumnModelEvent?) {}
  //endregion
}
