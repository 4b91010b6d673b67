// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui.dsl.builder

fun <T> MutableProperty(getter: () -> T, setter: (T) -> Unit): MutableProperty<T> = object : MutableProperty<T> {
  override fun get(): T = getter()
  override fun set(value: T) = setter(value)
}
