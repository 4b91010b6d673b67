/*
 * Draws a label's text turned a quarter turn by wrapping whichever LabelUI Swing installs and
 * delegating to it. Size queries come back with width and height swapped, and painting turns the
 * Graphics first. While painting, the painting flag makes getWidth report the height, so the
 * delegate lays the text out along the long side.
 */
package com.jetbrains.bigdatatools.ui

import com.intellij.util.ui.UIUtil
import java.awt.Component
import java.awt.Dimension
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.geom.AffineTransform
import javax.accessibility.Accessible
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.plaf.ComponentUI
import javax.swing.plaf.LabelUI

class RotatedLabel(label: String, private var isMirrored: Boolean = false) : JLabel(label) {
  private inner class RotatedLabelUI(private val ui: ComponentUI) : LabelUI() {
    override fun installUI(c: JComponent) {
      ui.installUI(c)
    }

    override fun uninstallUI(c: JComponent) {
      ui.uninstallUI(c)
    }

    override fun paint(g: Graphics, c: JComponent) {
      prepareForDrawing(g, c)
      try {
        // The flag is cleared in finally, so a failing delegate paint does not leave getWidth
        // reporting the height.
        painting = true
        ui.paint(g, c)
      }
      finally {
        painting = false
      }
    }

    override fun update(g: Graphics, c: JComponent) {
      prepareForDrawing(g, c)
      try {
        painting = true
        ui.update(g, c)
      }
      finally {
        painting = false
      }
    }

    // Turns the canvas a quarter turn so the text is drawn vertically
    private fun prepareForDrawing(g: Graphics, c: JComponent) {
      val g2d = g as Graphics2D
      val pref = c.preferredSize
      val bounds = c.size
      // With -1 the turn is counterclockwise and the text reads bottom to top; mirrored uses +1
      // for the opposite turn.
      val direction = if (isMirrored) +1 else -1
      g2d.font = UIUtil.getLabelFont(UIUtil.FontSize.SMALL)
      // Example with pref and bounds both 15x60, not mirrored: the translation is (-22, 60). The
      // delegate centres text in a 60-high area at y of about 22 to 37, which after the turn lands
      // at x of about 0 to 15.
      g2d.translate((pref.width + direction * bounds.height) / 2, (bounds.height - direction * pref.height) / 2)
      g2d.transform(AffineTransform.getQuadrantRotateInstance(direction))
    }

    override fun getPreferredSize(c: JComponent): Dimension {
      // Swapping makes a label whose text needs 60x15 ask for 15x60.
      val size = ui.getPreferredSize(c)
      return Dimension(size.height, size.width)
    }

    override fun getMinimumSize(c: JComponent): Dimension {
      val size = ui.getMinimumSize(c)
      return Dimension(size.height, size.width)
    }

    override fun getMaximumSize(c: JComponent): Dimension {
      val size = ui.getMaximumSize(c)
      return Dimension(size.height, size.width)
    }

    override fun contains(c: JComponent, x: Int, y: Int): Boolean {
      return ui.contains(c, x, y)
    }

    override fun getBaseline(c: JComponent, width: Int, height: Int): Int {
      return ui.getBaseline(c, width, height)
    }

    override fun getBaselineResizeBehavior(c: JComponent): Component.BaselineResizeBehavior {
      return ui.getBaselineResizeBehavior(c)
    }

    override fun getAccessibleChildrenCount(c: JComponent): Int {
      return ui.getAccessibleChildrenCount(c)
    }

    override fun getAccessibleChild(c: JComponent, i: Int): Accessible {
      return ui.getAccessibleChild(c, i)
    }
  }

  private var painting = false
  /**
   * Swing calls setUI on each look-and-feel change as well, so the wrapper is applied again every
   * time.
   */
  override fun setUI(ui: LabelUI) {
    super.setUI(RotatedLabelUI(ui))
  }

  /**
   * Labels with an icon keep their real width during painting.
   */
  override fun getWidth(): Int = if (painting && icon == null) super.getHeight() else super.getWidth()
}
