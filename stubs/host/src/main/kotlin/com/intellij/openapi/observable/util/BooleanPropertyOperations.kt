// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.observable.util

import com.intellij.openapi.observable.properties.ObservableProperty

/** The negation of a boolean property, following its changes. */
fun ObservableProperty<Boolean>.not(): ObservableProperty<Boolean> {
  val source = this
  return object : ObservableProperty<Boolean> {
    override fun get(): Boolean = !source.get()

    override fun afterChange(listener: (Boolean) -> Unit) = source.afterChange { listener(!it) }
  }
}
