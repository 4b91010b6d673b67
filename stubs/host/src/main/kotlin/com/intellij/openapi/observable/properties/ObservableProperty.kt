// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.observable.properties

import java.util.concurrent.CopyOnWriteArrayList

interface ObservableProperty<T> {
  fun get(): T

  fun afterChange(listener: (T) -> Unit)
}

/** A boolean that UI cells can follow (visibleIf, enabledIf); listeners run on every set that changes the value. */
class AtomicBooleanProperty(initial: Boolean) : ObservableProperty<Boolean> {
  @Volatile
  private var value = initial
  private val listeners = CopyOnWriteArrayList<(Boolean) -> Unit>()

  override fun get(): Boolean = value

  fun set(newValue: Boolean) {
    if (value == newValue) return
    value = newValue
    listeners.forEach { it(newValue) }
  }

  override fun afterChange(listener: (Boolean) -> Unit) {
    listeners.add(listener)
  }
}
