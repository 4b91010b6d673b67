/*
 * Fits a table's column widths to its content, waiting until the model has rows. installOn always
 * adds an ancestor-resize listener that stretches the last column to the parent's width. If rows
 * already exist, columns are fitted at once. Otherwise a fitter is tied to the table's disposal
 * and listens to the model; the first change with rows fits the columns, stretches the last one,
 * and disposes the fitter.
 */
package com.jetbrains.bigdatatools.monitoring.list.extension

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.monitoring.data.model.RemoteInfo
import com.jetbrains.bigdatatools.monitoring.list.ListEventListener
import com.jetbrains.bigdatatools.monitoring.list.model.ListTableModel
import com.jetbrains.bigdatatools.common.table.MaterialTable
import com.jetbrains.bigdatatools.common.table.MaterialTableUtils
import java.awt.event.HierarchyBoundsAdapter
import java.awt.event.HierarchyEvent

class ListColumnsFitter<T : RemoteInfo> private constructor(private val table: MaterialTable,
                                                            private val model: ListTableModel<T>) : ListEventListener, Disposable {
  companion object {
    fun <T : RemoteInfo> installOn(table: MaterialTable, model: ListTableModel<T>) {
      addBoundsListener(table)

      if (model.size > 0) {
        MaterialTableUtils.fitColumnsWidth(table)
      }
      else {
        val columnsFitter = ListColumnsFitter(table, model)
        Disposer.register(table, columnsFitter)
      }
    }

    private fun addBoundsListener(table: MaterialTable) {
      table.addHierarchyBoundsListener(object : HierarchyBoundsAdapter() {
        override fun ancestorResized(e: HierarchyEvent?) {
          super.ancestorResized(e)
          resizeLastColumn(table)
        }
      })

      // The initial call covers a table that is already inside a parent before any resize event
      // fires.
      resizeLastColumn(table)
    }

    // Stretches the last column over the width left in the parent.
    fun resizeLastColumn(table: MaterialTable) {
      // Before the table has a parent there is no width to fill, so nothing changes.
      if (table.parent != null) {
        var width = 0
        (0 until table.columnCount - 1).forEach {
          val column = table.columnModel.getColumn(it)
          width += column.preferredWidth
        }
        val column = table.getColumnModel().getColumn(table.columnCount - 1)
        // For example, a parent 500 wide with other columns of 120 and 180 gives the last column
        // 200.
        column.preferredWidth = table.parent.width - width
      }
    }
  }

  init {
    model.addListener(this)
  }

  override fun onChanged() {
    if (model.size > 0) {
      MaterialTableUtils.fitColumnsWidth(table)
      resizeLastColumn(table)
      // Disposing removes the model listener, so fitting happens only once; changes that leave
      // zero rows keep it waiting.
      Disposer.dispose(this)
    }
  }

  override fun dispose() {
    model.removeListener(this)
  }
}
