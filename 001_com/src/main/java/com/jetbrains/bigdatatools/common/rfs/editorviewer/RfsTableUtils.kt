/*
 * Sets each column's preferred width in a tree-table view: a width measured by the shared table
 * utility, widened to fit a run of digits when the matching column info asks for a character
 * count, then capped at an optional maximum. fitColumnsWidth applies this to every column index in
 * order.
 */
package com.jetbrains.bigdatatools.common.rfs.editorviewer

import com.jetbrains.bigdatatools.common.table.ColumnWidthFittingStrategy
import com.jetbrains.bigdatatools.common.table.MaterialTableUtils
import javax.swing.JTable
import javax.swing.table.DefaultTableCellRenderer
import kotlin.math.max

object RfsTableUtils {
  /**
   * One shared renderer is used only to measure text width, and its text is overwritten on each
   * measurement.
   */
  private val referenceCellRenderer = DefaultTableCellRenderer()

  private fun fitColumnWidth(columnIndex: Int,
                             table: JTable,
                             treeModel: RfsTreeTableModel,
                             strategy: ColumnWidthFittingStrategy = ColumnWidthFittingStrategy.PERCENTILE_BASED,
                             maxWidth: Int = Integer.MAX_VALUE) {
    var width = MaterialTableUtils.getColumnWidth(table, columnIndex, strategy)
    val column = table.columnModel.getColumn(columnIndex)
    // first throws if no column info has a name equal to the header value.
    val currentColumnInfo = treeModel.columns.first { it.name == column.headerValue }
    // Make the column at least wide enough to show the requested number of characters
    if (currentColumnInfo is RfsTableColumn && currentColumnInfo.columns != 0) {
      referenceCellRenderer.text = "0".repeat(currentColumnInfo.columns)
      width = max(width, referenceCellRenderer.preferredSize.width)
    }
    // A maxWidth of zero or less disables the cap; with maxWidth 200, a width of 250 becomes 200
    // and 150 stays 150.
    if (maxWidth in 1..<width) {
      width = maxWidth
    }
    table.columnModel.getColumn(columnIndex).preferredWidth = width
  }

  fun fitColumnsWidth(table: JTable,
                      treeModel: RfsTreeTableModel,
                      strategy: ColumnWidthFittingStrategy = ColumnWidthFittingStrategy.PERCENTILE_BASED,
                      maxWidth: Int = Integer.MAX_VALUE) {
    for (i in 0..<table.columnCount) {
      fitColumnWidth(i, table, treeModel, strategy, maxWidth)
    }
  }
}
