/*
 * Fits column widths to their content once the list model holds data, and keeps the last column
 * stretched to fill the table's parent. installOn always adds a hierarchy-bounds listener that
 * recomputes the last column whenever an ancestor is resized. If the model already has rows, the
 * columns are fitted at once. Otherwise a listener instance, disposed along with the table, waits
 * for the first change that leaves rows, fits the columns, and then disposes itself.
 */
package com.jetbrains.bigdatatools.common.monitoring.list.extension

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo
import com.jetbrains.bigdatatools.monitoring.list.ListEventListener
import com.jetbrains.bigdatatools.common.monitoring.list.model.ListTableModel
import com.jetbrains.bigdatatools.common.table.MaterialTable
import com.jetbrains.bigdatatools.common.table.MaterialTableUtils
import java.awt.event.HierarchyBoundsAdapter
import java.awt.event.HierarchyEvent

class ListColumnsFitter<T: RemoteInfo> private constructor(private val table: MaterialTable,
                                                           private val model: ListTableModel<T>) : ListEventListener, Disposable {
  companion object {
    fun<T: RemoteInfo> installOn(table: MaterialTable,
                                 model: ListTableModel<T>) {
      addBoundsListener(table)
      // An empty model gives content widths with nothing to measure, so fitting waits for data.
      if (model.size > 0)
        MaterialTableUtils.fitColumnsWidth(table)
      else
        Disposer.register(table, ListColumnsFitter(table, model))
    }

    private fun addBoundsListener(table: MaterialTable) {
      table.addHierarchyBoundsListener(object : HierarchyBoundsAdapter() {
        override fun ancestorResized(e: HierarchyEvent?) {
          super.ancestorResized(e)
          resizeLastColumn(table)
        }
      }
      )
      // Sizes the last column now as well, not only on the next ancestor resize.
      resizeLastColumn(table)
    }

    /**
     * Gives the last column whatever parent width the other columns' preferred widths leave; for
     * example, with a parent of 500 and columns of 100 and 150, the last column gets 250. It does
     * nothing until the table has a parent.
     */
    internal fun resizeLastColumn(table: MaterialTable) {
      if (table.parent == null) return
      var width = 0
      for (i in 0 until table.columnCount - 1)
        width += table.columnModel.getColumn(i).preferredWidth
      table.columnModel.getColumn(table.columnCount - 1).preferredWidth = table.parent.width - width
    }
  }

  init {
    model.addListener(this)
  }

  override fun onChanged() {
    if (model.size > 0) {
      MaterialTableUtils.fitColumnsWidth(table)
      // fitColumnsWidth resets preferred widths, so the last column is recomputed after it.
      resizeLastColumn(table)
      // Disposing removes the model listener, so fitting happens only on the first non-empty
      // change.
      Disposer.dispose(this)
    }
  }

  override fun dispose() {
      model.removeListener(this)
  }
}
