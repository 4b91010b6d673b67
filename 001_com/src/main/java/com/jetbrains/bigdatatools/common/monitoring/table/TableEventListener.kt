/*
 * Receives DataTableModel's reload and error events on the EDT; onError may be left out.
 */
package com.jetbrains.bigdatatools.common.monitoring.table

interface TableEventListener {
  fun onChanged()

  fun onError(msg: String, e: Throwable?) {}
}
