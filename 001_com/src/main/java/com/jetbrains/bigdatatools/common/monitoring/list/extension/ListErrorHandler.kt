package com.jetbrains.bigdatatools.common.monitoring.list.extension

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.intellij.ui.table.JBTable
import com.jetbrains.bigdatatools.common.util.toPresentableText

object ListErrorHandler {
  /**
   * Shows a load error in place of the table's rows; nothing is shown once the table's owner is disposed.
   */
  fun showErrorInTableEmptyText(table: JBTable, parentDisposable: Disposable, message: String, t: Throwable) {
    if (Disposer.isDisposed(parentDisposable)) return
    table.emptyText.text = "$message: ${t.toPresentableText()}"
    table.repaint()
  }
}
