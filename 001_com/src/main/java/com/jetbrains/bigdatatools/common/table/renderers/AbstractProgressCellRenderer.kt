/*
 * Renders a cell as centered "current/limit" text over a translucent green bar whose length is
 * proportional to current/limit. The cell value supplies the current count, and subclasses supply
 * the limit for each model row. getTableCellRendererComponent stores both numbers in fields that
 * paintComponent then reads, so for each cell the stamp must come before the paint.
 */
package com.jetbrains.bigdatatools.common.table.renderers

import java.awt.Color
import java.awt.Component
import java.awt.Graphics
import javax.swing.JTable
import javax.swing.SwingConstants

abstract class AbstractProgressCellRenderer : MaterialTableCellRenderer() {
  private var current = 0
  private var limit = 0

  init {
    horizontalAlignment = SwingConstants.CENTER
  }

  abstract fun currentLimit(row: Int): Int

  /**
   * Numeric text is trimmed before parsing. Null values and text that is not a number count as 0.
   */
  protected fun convertValue(value: Any?): Int = when (value) {
    is Number -> value.toInt()
    else -> value?.toString()?.trim()?.toIntOrNull() ?: 0
  }

  override fun getTableCellRendererComponent(table: JTable?, value: Any?, isSelected: Boolean, hasFocus: Boolean,
                                             row: Int, column: Int): Component {
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column)
    current = convertValue(value)
    // The view row is converted to a model row, so the limit still matches the right row when the
    // table is sorted or filtered.
    limit = currentLimit(table?.convertRowIndexToModel(row) ?: row)
    text = "$current/$limit"
    return this
  }

  override fun paintComponent(g: Graphics) {
    if (limit > 0) {
      // The product is computed as a Long so that width * current cannot overflow, and current is
      // clamped into the range 0..limit. For example, with width 100 and limit 5, current 3 fills
      // 60 pixels and current 7 fills all 100.
      val done = (width * current.coerceIn(0, limit).toLong() / limit).toInt()
      g.color = background
      g.fillRect(0, 0, width, height)
      g.color = PROGRESS_COLOR
      g.fillRect(0, 2, done, height - 4)
      // Opacity is switched off while the superclass paints so that it does not fill its
      // background over the bar and draws only the text; it is switched back on afterwards.
      isOpaque = false
      super.paintComponent(g)
      isOpaque = true
    }
    else {
      super.paintComponent(g)
    }
  }

  companion object {
    private val PROGRESS_COLOR = Color(98, 181, 67, 110)
  }
}
