/*
 * Adds a listener to the table's model that writes load errors into the empty-table text and
 * forwards both kinds of event to the optional listener.
 */
package com.jetbrains.bigdatatools.common.monitoring.table.extension

import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo
import com.jetbrains.bigdatatools.common.monitoring.table.DataTable
import com.jetbrains.bigdatatools.common.monitoring.table.TableEventListener
import com.jetbrains.bigdatatools.common.util.MessagesBundle

object TableErrorHandler {
  /**
   * A load error shows in the empty table's text, and then goes to the given listener.
   */
  fun <T : RemoteInfo> installOn(table: DataTable<T>, listener: TableEventListener? = null) {
    table.tableModel.addListener(object : TableEventListener {
      override fun onChanged() {
        listener?.onChanged()
      }

      override fun onError(msg: String, e: Throwable?) {
        // With no exception the detail is empty; otherwise it is the message, or the class name
        // when the message is null.
        table.emptyText.text = MessagesBundle.message("table.error.text", msg, e?.message ?: e?.javaClass?.name ?: "")
        table.repaint()
        listener?.onError(msg, e)
      }
    })
  }
}
