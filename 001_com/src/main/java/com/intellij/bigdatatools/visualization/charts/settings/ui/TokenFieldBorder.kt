/*
 * Draws a one-pixel rectangle border for token fields, with a 3-pixel inset on every side.
 */
package com.intellij.bigdatatools.visualization.charts.settings.ui

import java.awt.Color
import java.awt.Component
import java.awt.Graphics
import java.awt.Insets
import javax.swing.UIManager
import javax.swing.border.AbstractBorder

/**
 * A one-pixel text-field-like border with a small inner padding.
 */
class TokenFieldBorder : AbstractBorder() {
  override fun paintBorder(c: Component, g: Graphics, x: Int, y: Int, width: Int, height: Int) {
    // Tries the theme's Component.borderColor, then TextField.shadow, and uses gray only when both
    // are missing.
    g.color = UIManager.getColor("Component.borderColor") ?: UIManager.getColor("TextField.shadow") ?: Color.GRAY
    // Subtracting one from width and height keeps the right and bottom edges inside the component.
    g.drawRect(x, y, width - 1, height - 1)
  }

  override fun getBorderInsets(c: Component): Insets = Insets(3, 3, 3, 3)

  /**
   * Fills the Insets passed in rather than allocating new ones.
   */
  override fun getBorderInsets(c: Component, insets: Insets): Insets {
    insets.set(3, 3, 3, 3)
    return insets
  }
}
