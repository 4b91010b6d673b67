/*
 * Measures and paints a text title on one side of a chart, with subclasses supplying the font,
 * rotated font and color. getMinimumSize measures the text, stores rotation offsets in shiftX and
 * shiftY, and adds padding for the side. paint reads those stored offsets, so a rotated title is
 * offset only after getMinimumSize has run with its current rotation.
 */
package com.intellij.bigdatatools.visualization.charts.core.titles

import com.intellij.bigdatatools.visualization.charts.core.ChartComponent
import com.intellij.bigdatatools.visualization.charts.core.utils.StringMeasurement
import java.awt.Color
import java.awt.Dimension
import java.awt.Font
import java.awt.Graphics2D
import java.awt.Point
import kotlin.math.cos
import kotlin.math.sin

abstract class Title(var text: String, var rotation: Double = 0.0) : ChartComponent() {
  private var shiftX = 0
  private var shiftY = 0
  private val hBorder = 5
  private val vBorder = 10

  abstract val fontColor: Color

  abstract val font: Font

  abstract val rotatedFont: Font

  override fun getMinimumSize(g: Graphics2D): Dimension {
    g.font = font
    val originalFontBounds = StringMeasurement.getStringBounds(g, text)

    if (rotation != 0.0) {
      val rotationRadians = Math.toRadians(rotation)
      val sin = sin(rotationRadians)
      val cos = cos(rotationRadians)
      // py is the height vector turned by the rotation and px the width vector. At -90, sin is -1,
      // so py.x is -height and shiftX becomes height. At 90, px.y is width, so shiftY becomes
      // -width.
      val py = Point((sin * originalFontBounds.height).toInt(), (-cos * originalFontBounds.height).toInt())
      val px = Point((cos * originalFontBounds.width).toInt(), (sin * originalFontBounds.width).toInt())
      if (rotation < 0)
        shiftX = -py.x
      if (rotation > 0)
        shiftY = -px.y
    }
    else {
      shiftX = 0
      shiftY = 0
    }

    val additionalBorders = when (position) {
      Position.LEFT, Position.RIGHT -> Dimension(hBorder * 2, 0)
      Position.TOP, Position.BOTTOM -> Dimension(0, vBorder * 2)
    }

    // Only exactly ±90 swaps width and height; other angles keep the unrotated bounds.
    val rotatedBounds =
      if (rotation == 90.0 || rotation == -90.0) Dimension(originalFontBounds.height, originalFontBounds.width) else originalFontBounds
    // shiftX widens the result, but shiftY does not change the height.
    return Dimension(rotatedBounds.width + shiftX + additionalBorders.width, rotatedBounds.height + additionalBorders.height)
  }

  override fun paint(g: Graphics2D) {
    if (!isVisible)
      return

    g.font = font

    // These are measured with the unrotated font, and the text is then drawn with rotatedFont.
    val titleHeight = StringMeasurement.getStringHeight(g)
    val titleWidth = StringMeasurement.getStringWidth(g, text)
    g.font = rotatedFont
    g.color = fontColor

    when (position) {
      Position.LEFT -> {
        // Adding half the text width to the centre line places the baseline for text that runs
        // vertically.
        g.drawString(text, bounds.x + shiftX + hBorder, bounds.centerY.toInt() + titleWidth / 2 + shiftY)
      }
      Position.RIGHT -> {
        g.drawString(text, bounds.x + bounds.width - titleHeight + shiftX - hBorder,
                     bounds.centerY.toInt() + titleWidth / 2 + shiftY)
      }
      Position.TOP -> g.drawString(text, bounds.centerX.toInt() - titleWidth / 2 + shiftX, bounds.y + titleHeight + shiftY + vBorder)

      Position.BOTTOM -> g.drawString(text, bounds.centerX.toInt() - titleWidth / 2 + shiftX,
                                      bounds.y + bounds.height + shiftY - vBorder)
    }
  }
}
