/*
 * Two-argument form of WeakDelegate: listeners are held weakly, notify calls the ones still alive,
 * and entries whose lambdas were collected are removed afterwards.
 */
package com.jetbrains.bigdatatools.delegate

import java.lang.ref.WeakReference

open class WeakDelegate2<T1, T2, R> {
  private val listeners = mutableListOf<WeakReference<(T1, T2) -> R>>()

  operator fun plusAssign(listener: (T1, T2) -> R) {
    listeners.add(WeakReference(listener))
  }

  operator fun minusAssign(listener: (T1, T2) -> R) {
    // Equality check on the referent; all matching entries go, and cleared entries never match a
    // non-null listener.
    listeners.removeIf { it.get() == listener }
  }

  fun notify(p1: T1, p2: T2) {
    val toRemove = mutableListOf<WeakReference<(T1, T2) -> R>>()
    // Snapshot so callbacks can change the list without disturbing iteration.
    val currentListeners = listeners.toList()

    for (listenerWR in currentListeners) {
      val listener = listenerWR.get()
      if (listener == null) {
        // Listener has been garbage collected, mark for removal
        toRemove.add(listenerWR)
        continue
      }

      listener.invoke(p1, p2)
    }

    listeners.removeAll(toRemove)
  }
}
