/*
 * Draws a table cell's value as link-coloured text and underlines it while the mouse is over that
 * cell. The table calls getTableCellRendererComponent for each cell, and one shared Link component
 * is reused for all of them. That call copies the background and font from the base renderer and
 * uses white text in selected rows. The mouse handlers store the hovered cell in hoverRow and
 * hoverColumn, which rendering reads, and repaint the old and new cells so the underline follows
 * the pointer.
 */
@file:Suppress("JAVA_MODULE_DOES_NOT_EXPORT_PACKAGE")

package com.jetbrains.bigdatatools.table.renderers

import com.intellij.util.ui.JBUI

import java.awt.Color
import java.awt.Component
import java.awt.Dimension
import java.awt.Font
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.RenderingHints
import java.awt.event.MouseEvent

import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JTable

import sun.swing.SwingUtilities2
import com.jetbrains.bigdatatools.common.table.renderers.MaterialTableCellRenderer
import com.jetbrains.bigdatatools.common.table.renderers.MouseListeningRenderer

class LinkRenderer : MaterialTableCellRenderer(), MouseListeningRenderer {
  /**
   * Called on every click the renderer receives; no row or column is passed to it.
   */
  var onClick: (() -> Unit)? = null

  class Link : JComponent() {
    private val label = JLabel()

    var text: String = ""
      set(value) {
        if (field == value)
          return
        field = value
        label.text = field
      }

    var hover = false

    var linkColor: Color = Color.BLACK

    override fun setFont(font: Font) {
      // An equal font returns early, so rendering each cell does not reset the label's font.
      if (label.font == font)
        return
      super.setFont(font)
      label.font = font
    }

    /**
     * The inner label is not added as a child here; it only holds the text and measures its size.
     */
    override fun getPreferredSize(): Dimension = label.preferredSize

    override fun paintComponent(g: Graphics) {
      super.paintComponent(g)
      val g2d = g.create() as Graphics2D
      try {
        g2d.color = background
        g2d.fillRect(0, 0, width, height)
        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR)
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY)
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON)

        g2d.color = linkColor
        g2d.font = font
        val vector = font.createGlyphVector(g2d.fontRenderContext, text)
        val bounds = vector.visualBounds

        // Puts the baseline half the glyph height above the bottom edge. For example, height 20
        // and visual height 10 give y = 15.
        val textY = height.toDouble() - (bounds.height / 2)
        SwingUtilities2.drawString(this, g2d, text, 0, textY.toInt())

        if (hover) {
          // Draws the underline one pixel below the baseline, across the glyphs' visual width.
          g2d.drawLine(bounds.x.toInt(), textY.toInt() + 1, (bounds.x + bounds.width).toInt(), textY.toInt() + 1)
        }
      }
      finally {
        g2d.dispose()
      }
    }
  }

  private val linkLabel = Link()

  /**
   * A value of -1 means no cell is hovered; the mouse handlers write these fields and rendering
   * reads them.
   */
  private var hoverRow: Int = -1
  private var hoverColumn: Int = -1

  override fun getTableCellRendererComponent(table: JTable?, value: Any?, isSelected: Boolean, hasFocus: Boolean, row: Int,
                                             column: Int): Component {
    val component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column)
    linkLabel.background = component.background
    linkLabel.linkColor = if (isSelected) Color.WHITE else JBUI.CurrentTheme.Link.linkColor()
    linkLabel.font = component.font
    linkLabel.text = value?.toString() ?: ""
    // Only the cell under the mouse gets the underline.
    linkLabel.hover = hoverRow == row && hoverColumn == column
    return linkLabel
  }

  override fun mouseEntered(e: MouseEvent?) = update(e)

  override fun mouseClicked(e: MouseEvent?) {
    onClick?.invoke()
  }

  override fun mouseExited(e: MouseEvent?) {
    if (hoverColumn == -1 || hoverRow == -1)
      return

    val source = e?.source as? JTable ?: return
    // The repaint is only queued, so by the time it paints, the indices are cleared and the
    // underline is gone.
    source.repaint(source.getCellRect(hoverRow, hoverColumn, false))
    hoverColumn = -1
    hoverRow = -1
  }

  override fun mouseMoved(e: MouseEvent?) = update(e)

  private fun update(e: MouseEvent?) {
    val source = e?.source as? JTable ?: return
    // rowAtPoint and columnAtPoint return -1 outside the cells, which leaves the table with no
    // hovered cell.
    val row = source.rowAtPoint(e.point)
    val col = source.columnAtPoint(e.point)
    // Movement inside the same cell causes no repaint.
    if ((hoverColumn == col) && (hoverRow == row)) {
      return
    }

    // Repaints the old cell so its underline is removed.
    if (hoverRow != -1 && hoverColumn != -1)
      source.repaint(source.getCellRect(hoverRow, hoverColumn, false))

    hoverRow = row
    hoverColumn = col

    if (hoverRow != -1 && hoverColumn != -1)
      source.repaint(source.getCellRect(hoverRow, hoverColumn, false))
  }
}
