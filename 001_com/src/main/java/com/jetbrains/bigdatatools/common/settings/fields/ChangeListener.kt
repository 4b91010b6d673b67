/*
 * Callback with no arguments; as a fun interface, a lambda can implement it.
 */
package com.jetbrains.bigdatatools.common.settings.fields

fun interface ChangeListener {
  fun onChange()
}
