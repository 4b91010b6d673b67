/*
 * Draws one column's cells as HTML links and turns clicks and hovering on that column into a
 * callback and a hand cursor. installOnColumn is the only way to build one. It sets the renderer
 * on the column, remembers that column, and registers the same object as the table's mouse and
 * motion listener. The listener methods then tell link cells apart by comparing the column under
 * the pointer with the stored one.
 */
package com.jetbrains.bigdatatools.common.table.renderers

import java.awt.Component
import java.awt.Cursor
import java.awt.event.MouseEvent
import javax.swing.JTable
import javax.swing.table.TableColumn

/**
 * Renders the cells of one column as links (the replacement text, when set, stands for every non-empty value);
 * a click on such a cell calls onClick with its view row and column.
 */
class LinkRenderer private constructor() : MaterialTableCellRenderer(), MouseListeningRenderer {
  /**
   * Receives view indices; convert them before reading the model.
   */
  var onClick: ((Int, Int) -> Unit)? = null

  var replacementText: String? = null

  private var column: TableColumn? = null

  override fun getTableCellRendererComponent(table: JTable?, value: Any?, isSelected: Boolean, hasFocus: Boolean,
                                             row: Int, column: Int): Component {
    // Null and empty values become null, so those cells render blank and get no link markup.
    val shown = value?.toString()?.takeIf { it.isNotEmpty() }?.let { replacementText ?: it }
    val component = super.getTableCellRendererComponent(table, shown, isSelected, hasFocus, row, column)
    // The raw value is HTML-escaped so that markup characters in the data appear as text, while
    // replacementText is inserted without escaping.
    if (shown != null) text = "<html><a href=''>${replacementText ?: escapeHtml(shown)}</a></html>"
    return component
  }

  override fun mouseClicked(e: MouseEvent?) {
    val table = e?.source as? JTable ?: return
    val row = table.rowAtPoint(e.point)
    val col = table.columnAtPoint(e.point)
    // TableColumn objects are compared rather than indices, so this keeps working after the user
    // reorders columns.
    if (row == -1 || col == -1 || table.columnModel.getColumn(col) != column) return
    onClick?.invoke(row, col)
  }

  override fun mouseMoved(e: MouseEvent?) {
    val table = e?.source as? JTable ?: return
    val col = table.columnAtPoint(e.point)
    // The cursor is reset on every move away from the column, so the hand cursor never stays on
    // other cells.
    val overLink = col != -1 && table.rowAtPoint(e.point) != -1 && table.columnModel.getColumn(col) == column
    table.cursor = if (overLink) Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) else Cursor.getDefaultCursor()
  }

  private fun escapeHtml(s: String): String =
    s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;")

  companion object {
    fun installOnColumn(table: JTable, column: TableColumn): LinkRenderer {
      val renderer = LinkRenderer()
      column.cellRenderer = renderer
      renderer.column = column
      table.addMouseListener(renderer)
      table.addMouseMotionListener(renderer)
      return renderer
    }
  }
}
