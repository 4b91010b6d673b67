/*
 * Makes value cells of a two-column name/value table clickable. A mouse listener passes the
 * column-1 value to a callback when that row's column-0 name is in a given list. installBrowseOn
 * uses this to open values in a browser, and getValueForRow finds a value by row name the same
 * way.
 */
package com.jetbrains.bigdatatools.monitoring.list

import com.intellij.ide.BrowserUtil
import com.jetbrains.bigdatatools.monitoring.BrowseOnClick
import com.jetbrains.bigdatatools.monitoring.data.model.RemoteInfo
import com.jetbrains.bigdatatools.common.table.MaterialTable
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import kotlin.reflect.KProperty1
import kotlin.reflect.jvm.javaField

object ListClickHelper {
  fun installOn(table: MaterialTable, rowNames: List<String>, callback: (value: Any?) -> Unit) {
    table.addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent) {
        val col = table.columnAtPoint(e.point)
        // Only clicks in column 1 count; a -1 from a click outside any column is rejected too.
        if (col != 1) return
        val row = table.rowAtPoint(e.point)
        // rowAtPoint gives -1 for clicks below the last row.
        if (row < 0) return
        if (table.getValueAt(row, 0) in rowNames)
          callback(table.getValueAt(row, 1))
      }
    })
  }

  fun <T : RemoteInfo> installBrowseOn(table: MaterialTable, renderableColumns: List<KProperty1<T, *>>) {
    // Row names are the names of properties whose backing Java field carries BrowseOnClick;
    // properties without a backing field are dropped, and values that are not Strings are ignored.
    installOn(table, renderableColumns.filter { it.javaField?.annotations?.find { a -> a is BrowseOnClick } != null }.map { it.name }) { url ->
      if (url is String) BrowserUtil.open(url)
    }
  }
}

fun MaterialTable.getValueForRow(rowName: String): Any? {
  // This is a linear scan that returns the first matching row's value. A null result means either
  // no row matched or the matched value is null.
  for (row in 0 until rowCount) {
    if (getValueAt(row, 0) == rowName) {
      return this.getValueAt(row, 1)
    }
  }
  return null
}
