/*
 * Scans rows from the top and returns the column 1 value of the first row whose column 0 name
 * matches, or null if no row matches.
 */
@file:JvmName("ListClickHelperKt")

package com.jetbrains.bigdatatools.common.monitoring.list

import com.jetbrains.bigdatatools.common.table.MaterialTable

fun MaterialTable.getValueForRow(rowName: String): Any? {
  for (i in 0 until rowCount) {
    if (getValueAt(i, 0) == rowName)
      return getValueAt(i, 1)
  }
  return null
}
