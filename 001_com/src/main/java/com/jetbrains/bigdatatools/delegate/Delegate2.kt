/*
 * Two-argument form of Delegate with the same rules: listeners run in registration order and their
 * return values are ignored.
 */
package com.jetbrains.bigdatatools.delegate

open class Delegate2<T1, T2, R> {
  /**
   * Replaced as a whole on each change, so notify iterates an unchanging snapshot.
   */
  private var listeners = emptyList<(T1, T2) -> R>()

  operator fun plusAssign(listener: (T1, T2) -> R) {
    listeners += listener
  }

  operator fun minusAssign(listener: (T1, T2) -> R) {
    listeners -= listener
  }

  fun notify(p1: T1, p2: T2) {
    listeners.forEach { it.invoke(p1, p2) }
  }

  fun clear() {
    listeners = emptyList()
  }
}
