/*
 * Holds registered executor listeners and passes each callback to them in the order they were
 * added.
 */
package com.intellij.bigdatatools.notebooks.core.api.executor

import com.intellij.openapi.diagnostic.Logger

abstract class NoteExecutorBase : NoteExecutor {
  companion object {
    private val logger = Logger.getInstance(this::class.java)
  }

  private var listeners: MutableList<NoteExecutorListener> = mutableListOf()

  fun notifyListeners(body: NoteExecutorListener.() -> Unit) {
    listeners.forEach {
      // An error from one listener is logged, so the remaining listeners still get the callback.
      try {
        body(it)
      }
      catch (t: Throwable) {
        logger.error(t)
      }
    }
  }

  override fun addListener(listener: NoteExecutorListener) {
    listeners.add(listener)
  }

  override fun removeListener(listener: NoteExecutorListener) {
    listeners.remove(listener)
  }
}
