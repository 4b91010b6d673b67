/*
 * Renders a column and, when a click lands on one of its cells, shows that cell's text through
 * TextExpandableSupport at the cell's screen position; installOnColumn sets the renderer on the
 * column, remembers that column and adds the renderer to the table's mouse listeners.
 */
package com.jetbrains.bigdatatools.common.table.renderers

import java.awt.event.MouseEvent
import javax.swing.JTable
import javax.swing.SwingUtilities
import javax.swing.table.TableColumn

class PreviewableTextRenderer private constructor(
) : MaterialTableCellRenderer(), MouseListeningRenderer {
  private val support = TextExpandableSupport(this)

  var column : TableColumn? = null

  override fun mouseClicked(e: MouseEvent?) {
    val table = e?.source as? JTable ?: return
    val row: Int = table.rowAtPoint(e.point)
    val col: Int = table.columnAtPoint(e.point)
    if (row == -1 || col == -1) return

    // A null column accepts clicks on any column; otherwise the click must hit the column this
    // renderer was installed on.
    if (column == null || column == table.columnModel.getColumn(col)) {
      val rect = table.getCellRect(row, col, false)
      val point = rect.location
      // getCellRect is relative to the table, but the preview needs screen coordinates.
      SwingUtilities.convertPointToScreen(point, table)
      support.point = point
      support.text = table.getValueAt(row, col)?.toString()
      support.expand()
    }
  }

  companion object {
    fun installOnColumn(table: JTable, column: TableColumn): PreviewableTextRenderer {
      val renderer = PreviewableTextRenderer()
      column.cellRenderer = renderer
      renderer.column = column

      table.removeMouseListener(renderer)
      table.removeMouseMotionListener(renderer)

      table.addMouseListener(renderer)
      table.addMouseMotionListener(renderer)
      return renderer
    }
  }
}
