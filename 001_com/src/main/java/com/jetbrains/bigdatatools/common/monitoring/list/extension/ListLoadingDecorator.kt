/*
 * Shows an animated loading text in the table's empty-text area until the list model first reports
 * data or an error. installOn does nothing if the data model is already inited; otherwise the
 * decorator is registered for disposal with the table. Construction fits column widths, subscribes
 * to the model and starts a ticker on the EDT scheduled executor that cycles through three frames.
 * The first change or error disposes it, which cancels the ticker, unsubscribes and restores the
 * original empty text if a loading frame is still shown.
 */
package com.jetbrains.bigdatatools.common.monitoring.list.extension

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.intellij.util.concurrency.EdtExecutorService
import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo
import com.jetbrains.bigdatatools.monitoring.list.ListEventListener
import com.jetbrains.bigdatatools.common.monitoring.list.model.ListTableModel
import com.jetbrains.bigdatatools.common.table.MaterialTable
import com.jetbrains.bigdatatools.common.table.MaterialTableUtils
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class ListLoadingDecorator<T: RemoteInfo> private constructor(private val table: MaterialTable,
                                                              private val tableModel: ListTableModel<T>) : ListEventListener, Disposable {
  companion object {
    /**
     * Frames are padded with spaces to the same length; dispose recognises a frame only by an
     * exact match with these strings.
     */
    private val states = arrayOf("Loading.  ", "Loading.. ", "Loading...")

    fun<T: RemoteInfo> installOn(table: MaterialTable, tableModel: ListTableModel<T>) {
      if (tableModel.dataModel.isInitedByFirstTime) return
      Disposer.register(table, ListLoadingDecorator(table, tableModel))
    }
  }

  /**
   * Captured before the ticker overwrites the empty text, so dispose can restore it.
   */
  private val initialEmptyText: String = table.emptyText.text
  private var ticker: ScheduledFuture<*>? = null
  private var currentIndex = 0

  init {
    MaterialTableUtils.fitColumnsWidth(table)
    tableModel.addListener(this)
    // Runs at once, then 400 ms after each run ends. The index is incremented before use, so the
    // frames shown go 1, 2, 0, 1 and so on.
    ticker = EdtExecutorService.getScheduledExecutorInstance().scheduleWithFixedDelay({
                                                                                        currentIndex++
                                                                                        if (currentIndex >= states.size) {
                                                                                          currentIndex = 0
                                                                                        }

                                                                                        table.emptyText.text = states[currentIndex]
                                                                                        table.repaint()
                                                                                      }, 0, 400, TimeUnit.MILLISECONDS)
  }

  /**
   * Any change ends loading, even one that leaves the model empty.
   */
  override fun onChanged() {
    Disposer.dispose(this)
  }

  override fun onError(msg: String, e: Throwable?) {
    Disposer.dispose(this)
  }

  override fun dispose() {
    // cancel(true) stops further ticks from replacing the text that is restored below.
    ticker?.cancel(true)
    tableModel.removeListener(this)
    // Only a loading frame is reset; an error text set by ListErrorHandler (called first) stays.
    if (table.emptyText.text in states) table.emptyText.text = initialEmptyText
    table.repaint()
  }
}
