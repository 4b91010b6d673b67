package com.jetbrains.bigdatatools.common.monitoring.list.extension

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.intellij.ui.table.JBTable
import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo
import com.jetbrains.bigdatatools.common.monitoring.list.model.ListTableModel
import com.jetbrains.bigdatatools.common.table.MaterialTable
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.bigdatatools.common.util.toPresentableText
import com.jetbrains.bigdatatools.monitoring.list.ListEventListener

object ListErrorHandler {
  /**
   * A load error of the list's model shows in the empty list's text.
   */
  fun <T : RemoteInfo> installOn(table: MaterialTable, tableModel: ListTableModel<T>) {
    tableModel.addListener(object : ListEventListener {
      override fun onChanged() {}

      override fun onError(msg: String, e: Throwable?) {
        table.emptyText.text = MessagesBundle.message("table.error.text", msg, e?.message ?: e?.javaClass?.name ?: "")
        table.repaint()
      }
    })
  }

  /**
   * Shows a load error in place of the table's rows; nothing is shown once the table's owner is disposed.
   */
  fun showErrorInTableEmptyText(table: JBTable, parentDisposable: Disposable, message: String, t: Throwable) {
    if (Disposer.isDisposed(parentDisposable)) return
    table.emptyText.text = "$message: ${t.toPresentableText()}"
    table.repaint()
  }
}
