/*
 * Callback holder that keeps listeners only through weak references, so a lambda referenced
 * nowhere else can be collected and silently stops receiving notify calls.
 */
package com.jetbrains.bigdatatools.delegate

import java.lang.ref.WeakReference

open class WeakDelegate<T, R> {
  private val listeners = mutableListOf<WeakReference<(T) -> R>>()

  operator fun plusAssign(listener: (T) -> R) {
    listeners.add(WeakReference(listener))
  }

  operator fun minusAssign(listener: (T) -> R) {
    // Removes every entry whose referent equals the listener, including duplicates.
    listeners.removeIf { it.get() == listener }
  }

  fun notify(p: T) {
    val toRemove = mutableListOf<WeakReference<(T) -> R>>()
    // Copy lets listeners add or remove entries while the loop runs.
    val currentListeners = listeners.toList()

    for (listenerWR in currentListeners) {
      val listener = listenerWR.get()
      if (listener == null) {
        // Listener has been garbage collected, mark for removal
        toRemove.add(listenerWR)
        continue
      }

      listener.invoke(p)
    }

    // Cleared references are pruned only after all live listeners have run.
    listeners.removeAll(toRemove)
  }
}
