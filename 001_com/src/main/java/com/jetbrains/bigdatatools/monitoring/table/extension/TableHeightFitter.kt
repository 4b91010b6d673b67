/*
 * Keeps a scroll pane's preferred height matched to the table inside it, recomputing it whenever
 * the table model reports a change. installOn ties the listener's lifetime to the table, and
 * fitSize does the sizing while keeping the current width.
 */
package com.jetbrains.bigdatatools.monitoring.table.extension

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.monitoring.data.model.RemoteInfo
import com.jetbrains.bigdatatools.monitoring.table.DataTable
import com.jetbrains.bigdatatools.monitoring.table.TableEventListener
import java.awt.Dimension
import javax.swing.JScrollPane
import javax.swing.JTable

class TableHeightFitter<T : RemoteInfo> private constructor(private val scrollPane: JScrollPane, private val table: DataTable<T>) : TableEventListener, Disposable {

  override fun dispose() {
    table.tableModel.removeListener(this)
  }

  override fun onChanged() = fitSize(scrollPane, table)

  init {
    // Registering here pairs with removal in dispose, which Disposer runs when the table it was
    // registered under in installOn is disposed.
    table.tableModel.addListener(this)
  }

  companion object {
    fun <T : RemoteInfo> installOn(scrollPane: JScrollPane, table: DataTable<T>) {
      val s = TableHeightFitter(scrollPane, table)
      Disposer.register(table, s)
    }

    fun fitSize(scrollPane: JScrollPane, table: JTable) {
      val w = scrollPane.preferredSize.width
      val h1 = table.tableHeader.preferredSize.height
      // With an empty table and a 24 px header, the height becomes 24 + 24 = 48 px.
      val h2 = if (table.preferredSize.height == 0)
        table.tableHeader.preferredSize.height
      else {
        table.preferredSize.height +
        scrollPane.horizontalScrollBar.height +
        scrollPane.insets.top +
        scrollPane.insets.bottom
      }
      scrollPane.preferredSize = Dimension(w, h1 + h2)
    }
  }
}
