/*
 * Multicast callback holder: += and -= register or unregister one-argument listeners, notify calls
 * each in order and discards their results.
 */
package com.jetbrains.bigdatatools.delegate

open class Delegate<T, R> {
  /**
   * Reassigned rather than mutated, so notify walks a stable list even if a listener subscribes or
   * unsubscribes meanwhile.
   */
  private var listeners = emptyList<(T) -> R>()

  operator fun plusAssign(listener: (T) -> R) {
    listeners += listener
  }

  operator fun minusAssign(listener: (T) -> R) {
    // List minus drops only the first equal entry, so a listener added twice stays once.
    listeners -= listener
  }

  fun notify(p: T) {
    listeners.forEach { it.invoke(p) }
  }

  fun clear() {
    listeners = emptyList()
  }
}
