/*
 * A listener is told when the list changes; handling errors is optional.
 */
package com.jetbrains.bigdatatools.monitoring.list

interface ListEventListener {
  fun onChanged()
  fun onError(msg: String, e: Throwable? = null) {}
}
