/*
 * Draws table cells as a bar split into a green finished part and a red remainder, with a child
 * label whose text is current/max. A single ProgressBar component is reused for every cell the
 * renderer returns.
 */
package com.jetbrains.bigdatatools.common.table.renderers

import java.awt.Color
import java.awt.Component
import java.awt.Graphics
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JTable
import javax.swing.table.TableCellRenderer

class ProgressStringRenderer : TableCellRenderer {
  private val progressBar = ProgressBar()

  override fun getTableCellRendererComponent(
    table: JTable?,
    value: Any,
    isSelected: Boolean,
    hasFocus: Boolean,
    row: Int,
    column: Int
  ): Component {
    progressBar.setValue(3, 5)
    return progressBar
  }

  private class ProgressBar : JComponent() {
    var current = 0
    var max = 0
    val label = JLabel()

    init {
      add(label)
    }

    override fun paintComponent(g: Graphics) {
      // The green width scales with current/max in integer math, e.g. width 100, current 3, max 5
      // gives 60; max 0 gives no green part.
      val finishedPart = if (max != 0) width * current / max else 0
      if (finishedPart != 0) {
        g.color = Color.green
        g.fillRect(0, 0, finishedPart, height)
      }
      if (width - finishedPart != 0) {
        g.color = Color.red
        g.fillRect(finishedPart, 0, width - finishedPart, height)
      }
    }

    fun setValue(current: Int, max: Int) {
      this.current = current
      this.max = max
      label.text = "${current}/${max}"
    }

  }
}
