/*
 * Extension helpers that find, test for or remove a column in a Swing column model by matching its
 * header value.
 */
package com.jetbrains.bigdatatools.common.table

import javax.swing.table.TableColumn
import javax.swing.table.TableColumnModel

/**
 * Removes only the first column whose header equals the name, and does nothing if none matches.
 */
fun TableColumnModel.removeColumn(headerValue: String) {
  val each = this.columns.asIterator()
  while (each.hasNext()) {
    val column = each.next()
    if (column.headerValue == headerValue) {
      removeColumn(column)
      return
    }
  }
}

/**
 * Returns the first match in index order, or null when none matches.
 */
fun TableColumnModel.getColumn(headerValue: String): TableColumn? {
  for (i in 0 until (columnCount)) {
    if (getColumn(i).headerValue == headerValue) {
      return getColumn(i)
    }
  }
  return null
}

fun TableColumnModel.hasColumn(headerValue: String): Boolean = getColumn(headerValue) != null
