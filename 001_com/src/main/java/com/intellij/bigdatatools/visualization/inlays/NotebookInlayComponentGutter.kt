/*
 * Swing panel that paints a collapse/expand icon at the right edge of a notebook inlay gutter and
 * reports clicks on it. Mouse listeners are installed once, at construction, only if the gutter is
 * configured as collapsible. Motion toggles the hover flag, and a press inside the stripe band
 * calls onCollapseExpand.
 */
package com.intellij.bigdatatools.visualization.inlays

import com.intellij.bigdatatools.visualization.inlays.style.InlaysConfig
import com.intellij.openapi.editor.colors.EditorColors
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.ui.ExperimentalUI
import com.intellij.ui.scale.JBUIScale
import icons.BigdatatoolsVisualisationIcons.Fold
import icons.BigdatatoolsVisualisationIcons.Unfold
import java.awt.Graphics
import java.awt.Point
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JPanel

class NotebookInlayComponentGutter(private val editor: EditorImpl) : JPanel() {
  /**
   * Called on each press inside the stripe band; null makes clicks do nothing. The panel never
   * flips collapsed itself, so the callback's owner must set it.
   */
  var onCollapseExpand: (() -> Unit)? = null

  var collapsible: Boolean = false
    set(value) {
      if (field != value) {
        field = value
        repaint()
      }
    }

  var collapsed: Boolean = false
    set(value) {
      if (field != value) {
        field = value
        repaint()
      }
    }

  /**
   * Drives the hover highlight; set by mouse motion and cleared when the pointer leaves.
   */
  private var mouseOverFold: Boolean = false
    set(value) {
      if (field != value) {
        field = value
        repaint()
      }
    }

  init {
    isOpaque = false
    addMouseListeners()
  }

  /**
   * Offsets are scaled by JBUIScale and differ between the new and classic UI, except the bottom
   * offset, which is 12 in both.
   */
  protected val stripeOffset: Int get() = if (ExperimentalUI.isNewUI()) JBUIScale.scale(4) else JBUIScale.scale(2)
  protected val stripeIconOffset: Int get() = if (ExperimentalUI.isNewUI()) JBUIScale.scale(10) else JBUIScale.scale(8)
  protected val stripeTopOffset: Int get() = if (ExperimentalUI.isNewUI()) JBUIScale.scale(7) else JBUIScale.scale(5)
  protected val stripeBottomOffset: Int get() = if (ExperimentalUI.isNewUI()) JBUIScale.scale(12) else JBUIScale.scale(12)

  private fun addMouseListeners() {
    if (!InlaysConfig.getInstance().inlayGutterCollapsible)
      return

    addMouseListener(object : MouseAdapter() {
      override fun mousePressed(e: MouseEvent) {
        if (isPointOverStripe(e.point)) {
          onCollapseExpand?.let { it() }
        }
      }

      override fun mouseExited(e: MouseEvent) {
        mouseOverFold = false
      }
    })

    addMouseMotionListener(object : MouseAdapter() {
      override fun mouseMoved(e: MouseEvent) {
        mouseOverFold = isPointOverStripe(e.point)
      }
    })
  }

  /**
   * Only x is tested. At scale 1 in the new UI the band runs from x + width - iconWidth - 16 to x
   * + width - 6.
   */
  private fun isPointOverStripe(point: Point): Boolean {
    val startX = x + width - Fold.iconWidth - stripeIconOffset * 2 + stripeOffset
    val endX = x + width - stripeIconOffset + stripeOffset
    return (startX <= point.x) && (point.x <= endX)
  }

  override fun paintComponent(g: Graphics) {
    if (!InlaysConfig.getInstance().inlayGutterCollapsible)
      return

    if (collapsible) {
      if (mouseOverFold)
        with(g) {
          color = editor.colorsScheme.getColor(EditorColors.RIGHT_MARGIN_COLOR)
          fillRect(x + width - Fold.iconWidth - stripeIconOffset - stripeOffset,
                   stripeTopOffset,
                   Fold.iconWidth + stripeOffset * 2,
                   height - stripeTopOffset - stripeBottomOffset)
        }

      // Unfold shows when collapsed, Fold otherwise, both inset stripeIconOffset from the right
      // edge.
      val icon = if (collapsed) Unfold else Fold
      val paintX = width - icon.iconWidth - stripeIconOffset
      val paintY = icon.iconHeight + stripeTopOffset
      icon.paintIcon(this, g, paintX, paintY)
    }
  }
}
