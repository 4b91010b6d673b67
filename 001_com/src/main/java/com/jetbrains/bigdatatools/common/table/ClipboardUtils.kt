/*
 * Turns table contents into clipboard text: a selection as tab-separated lines, or the whole table
 * as CSV, with both printing cells through cellText.
 */
package com.jetbrains.bigdatatools.common.table

import com.intellij.ide.util.PropertiesComponent
import java.awt.Toolkit
import java.awt.datatransfer.StringSelection
import javax.swing.JTable

object ClipboardUtils {
  private const val COPY_HEADER_KEY = "bdt.table.copy.header"

  fun setStringContent(content: String) {
    val selection = StringSelection(content)
    // The StringSelection also serves as the clipboard owner passed here.
    Toolkit.getDefaultToolkit().systemClipboard.setContents(selection, selection)
  }

  /**
   * For example, 2..4 gives [2, 3, 4], and an empty range gives an empty array.
   */
  fun toIntArray(range: IntRange): IntArray = range.toList().toIntArray()

  /**
   * Appends the given view rows and columns, tab separated, one line a row; the header line comes
   * first when "copy header" is on.
   */
  fun appendData(sb: StringBuilder, table: JTable, rows: IntArray, columns: IntArray) {
    if (PropertiesComponent.getInstance().getBoolean(COPY_HEADER_KEY)) {
      columns.joinTo(sb, "\t") { table.getColumnName(it) }
      sb.append('\n')
    }
    for ((i, row) in rows.withIndex()) {
      columns.joinTo(sb, "\t") { cellText(table.getValueAt(row, it)) }
      // The header line always ends in a newline but the last data row does not; with header off
      // and no rows nothing is written.
      if (i < rows.size - 1) sb.append('\n')
    }
  }

  /**
   * The whole table as CSV with a header line.
   */
  fun getAllAsString(table: JTable): String {
    val sb = StringBuilder()
    (0 until table.columnCount).joinTo(sb, ",") { escape(table.getColumnName(it)) }
    // Each row starts with a newline and one more closes the text, so an empty table yields the
    // header line plus "\n".
    for (row in 0 until table.rowCount) {
      sb.append('\n')
      (0 until table.columnCount).joinTo(sb, ",") { escape(cellText(table.getValueAt(row, it))) }
    }
    sb.append('\n')
    return sb.toString()
  }

  fun escape(value: Any?): String {
    val text = value?.toString() ?: ""
    // For example, a"b becomes "a""b", a plain value stays as is, and null becomes an empty
    // string.
    return if (text.any { it == ',' || it == '"' || it == '\n' || it == '\r' || it == '\t' })
      "\"" + text.replace("\"", "\"\"") + "\""
    else
      text
  }

  private fun cellText(value: Any?): String = when (value) {
    null -> "null"
    // A null cell, an Int or Long minimum value, and a NaN Double all print as null.
    Int.MIN_VALUE, Long.MIN_VALUE -> "null"
    is Double -> if (value.isNaN()) "null" else value.toString()
    else -> value.toString()
  }
}
