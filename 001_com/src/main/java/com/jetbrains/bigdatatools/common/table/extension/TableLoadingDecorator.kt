package com.jetbrains.bigdatatools.common.table.extension

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.intellij.ui.table.JBTable
import com.intellij.util.concurrency.EdtExecutorService
import java.util.concurrent.TimeUnit

/**
 * Cycles a "Loading" text in an empty table until it is disposed (by the caller once the data is there, or with the
 * parent), then puts the table's own empty text back.
 */
class TableLoadingDecorator private constructor(private val table: JBTable) : Disposable {
  private val originalText = table.emptyText.text
  private var currentIndex = 0
  private val ticker = EdtExecutorService.getScheduledExecutorInstance().scheduleWithFixedDelay({
    currentIndex = (currentIndex + 1) % states.size
    table.emptyText.text = states[currentIndex]
    table.repaint()
  }, 0, 400, TimeUnit.MILLISECONDS)

  override fun dispose() {
    ticker.cancel(true)
    table.emptyText.text = originalText
    table.repaint()
  }

  companion object {
    private val states = arrayOf("Loading.  ", "Loading.. ", "Loading...")

    /**
     * Null when the parent is already disposed.
     */
    fun installOn(table: JBTable, parentDisposable: Disposable): TableLoadingDecorator? {
      if (Disposer.isDisposed(parentDisposable)) return null
      return TableLoadingDecorator(table).also { Disposer.register(parentDisposable, it) }
    }
  }
}
