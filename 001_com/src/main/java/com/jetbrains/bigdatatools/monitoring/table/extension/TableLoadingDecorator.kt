/*
 * Shows an animated loading message in an empty table until the model first reports a change or an
 * error, then restores the original text. installOn attaches at most one decorator per table and
 * skips tables that are already disposed or whose data was already loaded once. The decorator is a
 * Disposer child of the table and disposes itself on its first event.
 */
package com.jetbrains.bigdatatools.monitoring.table.extension

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.intellij.util.concurrency.EdtExecutorService
import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo
import com.jetbrains.bigdatatools.common.monitoring.table.DataTable
import com.jetbrains.bigdatatools.common.monitoring.table.TableEventListener
import com.jetbrains.bigdatatools.common.table.MaterialTableUtils
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class TableLoadingDecorator<T : RemoteInfo> private constructor(private val table: DataTable<T>) : TableEventListener, Disposable {
  /**
   * Saved before any frame is written so that dispose can put it back.
   */
  private val initialEmptyText: String = table.emptyText.text
  private var ticker: ScheduledFuture<*>? = null
  private var currentIndex: Int = 0

  init {
    MaterialTableUtils.fitColumnsWidth(table)

    table.tableModel.addListener(this)
    // Cycles the "Loading" text shown in the empty table until data arrives
    ticker = EdtExecutorService.getScheduledExecutorInstance().scheduleWithFixedDelay({
                                                                             // The first tick runs immediately and moves the
                                                                             // index from 0 to 1, so the first frame shown is the
                                                                             // second state. After the last state it wraps back
                                                                             // to 0.
                                                                             currentIndex++
                                                                             if (currentIndex >= states.size)
                                                                               currentIndex = 0
                                                                             table.emptyText.text = states[currentIndex]
                                                                             table.repaint()
                                                                           }, 0, 400, TimeUnit.MILLISECONDS)
  }

  override fun onError(msg: String, e: Throwable?) {
    Disposer.dispose(this)
  }

  override fun dispose() {
    // Cancelling stops further ticks, which would otherwise overwrite the text restored below.
    ticker?.cancel(true)
    table.tableModel.removeListener(this)
    // Only a loading frame is reset; an error text set by an error handler stays.
    if (table.emptyText.text in states) table.emptyText.text = initialEmptyText
    table.repaint()
  }

  override fun onChanged() {
    Disposer.dispose(this)
  }

  companion object {
    private val states = arrayOf("Loading.  ", "Loading.. ", "Loading...")
    fun <T : RemoteInfo> installOn(table: DataTable<T>) {
      // The listener-class check keeps a second ticker from starting on the same table.
      if (Disposer.isDisposed(table) || table.tableModel.dataModel?.isInitedByFirstTime == true || table.tableModel.hasListenerOfClass(TableLoadingDecorator::class.java))
        return

      val l = TableLoadingDecorator(table)
      Disposer.register(table, l)
    }
  }
}
