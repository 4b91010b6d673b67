/*
 * Animates the empty-table text while a model loads for the first time, and stops on the first
 * change or error. installOn does nothing if the data model was already initialised; otherwise the
 * decorator is tied to the table's disposal. It fits the columns, registers as a model listener,
 * and schedules a repeating task on the event dispatch thread. dispose cancels that task and
 * unregisters the listener.
 */
package com.jetbrains.bigdatatools.monitoring.list.extension

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.intellij.util.concurrency.EdtExecutorService
import com.jetbrains.bigdatatools.monitoring.data.model.RemoteInfo
import com.jetbrains.bigdatatools.monitoring.list.ListEventListener
import com.jetbrains.bigdatatools.monitoring.list.model.ListTableModel
import com.jetbrains.bigdatatools.common.table.MaterialTable
import com.jetbrains.bigdatatools.common.table.MaterialTableUtils
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class ListLoadingDecorator<T : RemoteInfo> private constructor(private val table: MaterialTable,
                                                               private val tableModel: ListTableModel<T>) : ListEventListener, Disposable {
  companion object {
    /**
     * Trailing spaces give all three states the same length.
     */
    private val states = arrayOf("Loading.  ", "Loading.. ", "Loading...")

    fun <T : RemoteInfo> installOn(table: MaterialTable, tableModel: ListTableModel<T>) {
      if (tableModel.dataModel.isInitedByFirstTime)
        return

      val tableLoadingDecorator = ListLoadingDecorator(table, tableModel)
      Disposer.register(table, tableLoadingDecorator)
    }
  }

  init {
    MaterialTableUtils.fitColumnsWidth(table)
    tableModel.addListener(this)
  }

  private var ticker: ScheduledFuture<*>? = null
  /**
   * currentIndex is incremented before use, so the first text shown is "Loading..", followed by
   * "Loading..." and then "Loading.  ".
   */
  private var currentIndex = 0

  // Cycles the empty text through the loading states until the first data or error arrives.
  init {
    // There is no initial delay, and each run starts 400 ms after the previous one ends.
    ticker = EdtExecutorService.getScheduledExecutorInstance().scheduleWithFixedDelay(Runnable {
      currentIndex++
      if (currentIndex >= states.size)
        currentIndex = 0

      table.emptyText.setText(states[currentIndex])
      table.repaint()
    }, 0, 400L, TimeUnit.MILLISECONDS)
  }

  override fun onError(msg: String, e: Throwable?) {
    Disposer.dispose(this)
  }

  override fun onChanged() {
    // Any model change ends the animation; Disposer.dispose also detaches the decorator from the
    // table's disposal tree.
    Disposer.dispose(this)
  }

  override fun dispose() {
    // cancel(true) may interrupt a run that is in progress.
    ticker?.cancel(true)
    tableModel.removeListener(this)
  }
}
