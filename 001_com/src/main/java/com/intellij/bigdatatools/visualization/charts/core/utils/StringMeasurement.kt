/*
 * Measures text for chart drawing with AWT font metrics and glyph vectors, as widths, heights,
 * sizes or visual bounds.
 */
package com.intellij.bigdatatools.visualization.charts.core.utils

import java.awt.Dimension
import java.awt.FontMetrics
import java.awt.Graphics2D
import java.awt.geom.Rectangle2D

object StringMeasurement {
  private fun getStringHeight(fontMetrics: FontMetrics): Int {
    // Height is ascent minus descent, not their sum: ascent 12 and descent 3 give 9.
    return fontMetrics.ascent - fontMetrics.descent
  }

  fun getStringHeight(g2: Graphics2D): Int {
    return getStringHeight(g2.fontMetrics)
  }

  fun getStringWidth(g2: Graphics2D, str: String): Int {
    return g2.fontMetrics.stringWidth(str)
  }

  fun getStringWidth(fontMetrics: FontMetrics, str: String): Int {
    return fontMetrics.stringWidth(str)
  }

  fun getStringBounds(g2: Graphics2D, str: String): Dimension {
    return Dimension(getStringWidth(g2, str), getStringHeight(g2))
  }

  fun getStringRect(g2: Graphics2D, str: String): Rectangle2D {
    // Visual bounds are relative to the baseline origin, so the rectangle's y is usually negative.
    return g2.font.createGlyphVector(g2.fontRenderContext, str).visualBounds
  }
}
