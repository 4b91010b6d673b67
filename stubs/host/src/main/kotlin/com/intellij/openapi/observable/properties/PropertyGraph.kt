// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.observable.properties

import java.util.concurrent.CopyOnWriteArrayList

interface ObservableMutableProperty<T> : ObservableProperty<T> {
  fun set(value: T)
}

interface GraphProperty<T> : ObservableMutableProperty<T>

/** Makes the properties of a wizard step; a lazy property computes its first value when first read. */
class PropertyGraph {
  fun <T> lazyProperty(initial: () -> T): GraphProperty<T> = LazyProperty(initial)

  private class LazyProperty<T>(private val initial: () -> T) : GraphProperty<T> {
    private val value = lazy { mutableListOf(initial()) }
    private val listeners = CopyOnWriteArrayList<(T) -> Unit>()

    override fun get(): T = value.value[0]

    override fun set(value: T) {
      if (this.value.isInitialized() && this.value.value[0] == value) return
      this.value.value[0] = value
      listeners.forEach { it(value) }
    }

    override fun afterChange(listener: (T) -> Unit) {
      listeners.add(listener)
    }
  }
}
