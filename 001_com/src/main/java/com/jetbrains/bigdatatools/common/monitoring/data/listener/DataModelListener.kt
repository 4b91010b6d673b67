/*
 * Told by a data model about new data and about errors.
 */
package com.jetbrains.bigdatatools.common.monitoring.data.listener

interface DataModelListener {
  fun beforeChanged() {}

  fun onChanged()

  fun onError(msg: String, e: Throwable?) {}
}
