/*
 * Base renderer for this module's tables. It keeps the default rendering, takes foreground and
 * background from a MaterialTable's own color choice, and pads every cell by 6 pixels on the left
 * and right.
 */
package com.jetbrains.bigdatatools.common.table.renderers

import com.jetbrains.bigdatatools.common.table.MaterialTable
import java.awt.Component
import javax.swing.BorderFactory
import javax.swing.JTable
import javax.swing.table.DefaultTableCellRenderer

open class MaterialTableCellRenderer : DefaultTableCellRenderer() {
  override fun getTableCellRendererComponent(table: JTable?, value: Any?, isSelected: Boolean, hasFocus: Boolean,
                                             row: Int, column: Int): Component {
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column)
    // Negative indices, and tables that are not a MaterialTable, skip the color lookup and keep
    // the superclass colors.
    if (table is MaterialTable && row >= 0 && column >= 0) {
      val (fg, bg) = table.selectCellColors(table.isRowSelected(row), table.isColumnSelected(column), table.hasFocus(), row, column)
      foreground = fg
      background = bg
    }
    border = BorderFactory.createEmptyBorder(0, 6, 0, 6)
    return this
  }
}
