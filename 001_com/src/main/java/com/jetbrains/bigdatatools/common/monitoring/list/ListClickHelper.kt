/*
 * Turns left clicks on value cells into callbacks. installOn adds a mouse listener that fires only
 * for clicks in column 1 whose row name in column 0 is in a given list. installBrowseOn picks the
 * rows whose backing fields carry BrowseOnClick and opens their value in the system browser.
 */
package com.jetbrains.bigdatatools.common.monitoring.list

import com.intellij.ide.BrowserUtil
import com.jetbrains.bigdatatools.common.monitoring.BrowseOnClick
import com.jetbrains.bigdatatools.common.table.MaterialTable
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import kotlin.reflect.KProperty1
import kotlin.reflect.jvm.javaField

object ListClickHelper {

  fun installOn(table: MaterialTable, rowName: String, callback: (Any?) -> Unit) {
    installOn(table, listOf(rowName), callback)
  }

  fun installOn(table: MaterialTable, rowNames: List<String>, callback: (Any?) -> Unit) {
    table.addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent) {
        if (e.button != MouseEvent.BUTTON1) return

        val col = table.columnAtPoint(e.point)
        // Clicks on the name column, or outside any column (-1), are ignored.
        if (col != 1)
          return

        val row = table.rowAtPoint(e.point)
        // rowAtPoint returns -1 below the last row. If rowNames is empty, the listener is still
        // added but never calls back.
        if (row >= 0 && table.getValueAt(row, 0) in rowNames)
          callback(table.getValueAt(row, 1))
      }
    })
  }

  /**
   * Properties with no backing Java field are skipped. Names keep the order of renderableColumns.
   */
  fun getBrowsableColumns(renderableColumns: List<KProperty1<*, *>>): List<String> {
    val browsableColumns = mutableListOf<String>()
    renderableColumns.forEach { prop ->
      prop.javaField?.annotations?.let { annotations ->
        if (annotations.any { it is BrowseOnClick }) {
          browsableColumns.add(prop.name)
        }
      }
    }
    return browsableColumns
  }

  fun installBrowseOn(table: MaterialTable, renderableColumns: List<KProperty1<*, *>>) {
    // Values that are not Strings, including null, are ignored rather than opened.
    installOn(table, getBrowsableColumns(renderableColumns)) {
      (it as? String)?.let { url -> BrowserUtil.open(url) }
    }
  }

}
