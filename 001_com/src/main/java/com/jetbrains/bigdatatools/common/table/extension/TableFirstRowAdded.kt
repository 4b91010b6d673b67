/*
 * Listener on the table's model, registered at construction, that reports the first change from
 * empty to non-empty.
 */
package com.jetbrains.bigdatatools.common.table.extension

import javax.swing.JTable
import javax.swing.event.TableModelEvent
import javax.swing.event.TableModelListener

/**
 * Calls onAdded once, when rows first appear in an empty table.
 */
class TableFirstRowAdded(private val table: JTable, private val onAdded: () -> Unit) : TableModelListener {
  private var wasEmpty = table.model.rowCount == 0

  init {
    table.model.addTableModelListener(this)
  }

  override fun tableChanged(e: TableModelEvent) {
    val isEmpty = table.model.rowCount == 0
    if (wasEmpty && !isEmpty) {
      onAdded()
    }
    // Once rows appear this stays false, so clearing and refilling never fires again; a model that
    // already had rows never fires.
    wasEmpty = wasEmpty && isEmpty
  }
}
