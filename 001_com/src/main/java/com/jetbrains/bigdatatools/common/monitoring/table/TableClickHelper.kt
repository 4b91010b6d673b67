/*
 * Makes cells of browsable columns act as links: a mouse listener maps the click point to a view
 * cell, checks that column's name against the names ListClickHelper returns, and opens the cell
 * text.
 */
package com.jetbrains.bigdatatools.common.monitoring.table

import com.intellij.ide.BrowserUtil
import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo
import com.jetbrains.bigdatatools.common.monitoring.list.ListClickHelper
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import kotlin.reflect.KProperty1

object TableClickHelper {
  /**
   * A left click on a cell of a column marked BrowseOnClick opens its text in the browser.
   */
  fun <T : RemoteInfo> installBrowseOn(table: DataTable<T>, renderableColumns: List<KProperty1<T, *>>) {
    val browsable = ListClickHelper.getBrowsableColumns(renderableColumns)
    if (browsable.isEmpty()) return
    table.addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent) {
        if (e.button != MouseEvent.BUTTON1) return
        val row = table.rowAtPoint(e.point)
        val column = table.columnAtPoint(e.point)
        if (row < 0 || column < 0) return
        // Hidden columns make view and model indexes differ, and allColumns is indexed by model
        // index, so the view column is converted first.
        val modelColumn = table.convertColumnIndexToModel(column)
        if (table.tableModel.columnModel.allColumns[modelColumn].name !in browsable) return
        (table.getValueAt(row, column) as? String)?.let { BrowserUtil.browse(it) }
      }
    })
  }
}
