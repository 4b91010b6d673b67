/*
 * Installs a double-left-click handler on the named columns that opens a read-only, wrapped,
 * scrollable text window just below the cell, closed again when it loses focus.
 */
package com.jetbrains.bigdatatools.common.table.extension

import java.awt.Point
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JScrollPane
import javax.swing.JTable
import javax.swing.JTextArea
import javax.swing.JWindow
import javax.swing.SwingUtilities
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent

/**
 * Shows a cell's full text in a popup when the text does not fit in the cell.
 */
object TableCellPreview {
  fun installOn(table: JTable, columnNames: List<String>) {
    table.addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent) {
        if (e.button != MouseEvent.BUTTON1 || e.clickCount != 2) return
        val row = table.rowAtPoint(e.point)
        val col = table.columnAtPoint(e.point)
        // Column names are the view's header names, so renaming a column header excludes it from
        // the preview.
        if (row < 0 || col < 0 || table.getColumnName(col) !in columnNames) return
        showPopupIfNecessary(table, row, col)
      }
    })
  }

  fun showPopupIfNecessary(table: JTable, row: Int, col: Int) {
    val text = table.getValueAt(row, col)?.toString() ?: return
    val rect = table.getCellRect(row, col, false)
    val component = table.prepareRenderer(table.getCellRenderer(row, col), row, col)
    // The popup is skipped only when the rendered width fits the cell and the text has no line
    // break.
    if (component.preferredSize.width <= rect.width && !text.contains('\n')) return

    val area = JTextArea(text).apply {
      isEditable = false
      lineWrap = true
      wrapStyleWord = true
      // About one row per 60 characters, clamped to 3..15: 500 characters give 9 rows, 2000 give
      // 15.
      rows = minOf(15, maxOf(3, text.length / 60 + 1))
      columns = 60
    }
    val owner = SwingUtilities.getWindowAncestor(table) ?: return
    val window = JWindow(owner)
    window.contentPane.add(JScrollPane(area))
    window.pack()
    // Just below the cell, converted from table to screen coordinates.
    val location = Point(rect.x, rect.y + rect.height)
    SwingUtilities.convertPointToScreen(location, table)
    window.location = location
    window.addWindowFocusListener(object : WindowAdapter() {
      override fun windowLostFocus(e: WindowEvent) = window.dispose()
    })
    window.isVisible = true
    // Focus goes to the text so that clicking elsewhere takes it away and the focus listener
    // disposes the window.
    area.requestFocusInWindow()
  }
}
