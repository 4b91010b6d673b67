/*
 * Opens a cell preview popup on a left click in column 1, but only for rows whose column-0 value
 * is one of the given names.
 */
package com.jetbrains.bigdatatools.common.monitoring.list.extension

import com.jetbrains.bigdatatools.common.table.MaterialTable
import com.jetbrains.bigdatatools.common.table.extension.TableCellPreview
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent

object ListCellPreview {
  /**
   * Single-name form; it wraps the name in a one-element list.
   */
  fun installOn(table: MaterialTable, rowName: String) = installOn(table, listOf(rowName))

  fun installOn(table: MaterialTable, rowNames: List<String>) {
    table.addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent) {
        if (e.button != MouseEvent.BUTTON1) return

        // Only the value column is previewed, for rows whose name in the first column is listed
        val col = table.columnAtPoint(e.point)
        if (col != 1) return

        val row = table.rowAtPoint(e.point)
        // rowAtPoint gives a negative row for clicks below the last row, so that is checked before
        // getValueAt is called.
        if (row < 0 || table.getValueAt(row, 0) !in rowNames) return

        TableCellPreview.showPopupIfNecessary(table, row, col)
      }
    }
    )
  }
}
