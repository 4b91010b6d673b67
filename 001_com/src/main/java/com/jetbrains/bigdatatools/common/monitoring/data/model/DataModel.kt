package com.jetbrains.bigdatatools.common.monitoring.data.model

import com.intellij.openapi.Disposable
import com.jetbrains.bigdatatools.common.monitoring.data.listener.DataModelListener
import java.util.concurrent.CopyOnWriteArrayList

class DataModelError(val msg: String, val e: Throwable?)

/**
 * Data loaded from a monitoring server, with the listeners that show it. The data manager reloads a model while it
 * has listeners; a model that has had none for a while is disposed.
 */
abstract class DataModel<T> : Disposable {
  val listeners: MutableList<DataModelListener> = CopyOnWriteArrayList()

  @Volatile
  private var value: T? = null

  val data: T?
    get() = value

  @Volatile
  var error: DataModelError? = null
    private set

  /**
   * True once the first data or error has come.
   */
  @Volatile
  var isInitedByFirstTime: Boolean = false
    private set

  @Volatile
  private var noListenersSince: Long = System.currentTimeMillis()

  open fun setData(newData: T?) {
    listeners.forEach { it.beforeChanged() }
    value = newData
    error = null
    isInitedByFirstTime = true
    listeners.forEach { it.onChanged() }
  }

  fun setError(msg: String, e: Throwable?) {
    error = DataModelError(msg, e)
    isInitedByFirstTime = true
    listeners.forEach { it.onError(msg, e) }
  }

  fun addListener(listener: DataModelListener) {
    listeners.add(listener)
  }

  fun removeListener(listener: DataModelListener) {
    listeners.remove(listener)
    if (listeners.isEmpty()) noListenersSince = System.currentTimeMillis()
  }

  /**
   * Milliseconds since the last listener went away; 0 while someone listens.
   */
  fun timeWithoutListeners(): Long = if (listeners.isEmpty()) System.currentTimeMillis() - noListenersSince else 0

  /**
   * Only a shown model (one with listeners) is reloaded by the periodic updater.
   */
  fun isRequireToUpdate(): Boolean = listeners.isNotEmpty() || !isInitedByFirstTime

  override fun dispose() {
    listeners.clear()
  }
}
