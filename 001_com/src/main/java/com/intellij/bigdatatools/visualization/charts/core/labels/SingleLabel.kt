/*
 * Sizes and paints a chart label: a rounded box holding one or more text lines, an optional
 * colored dot before the text, and a pointer triangle on the edge opposite position, for example
 * on the right for LEFT. The setters for text, position and arrowPosition only set dirty, and
 * update must run before paint. update does its work once per change: it first measures the text
 * into width and height, then derives the box rectangle and triangle corners from bounds. paint
 * then draws on a copy of the graphics, so its translation, font and color do not reach the
 * caller.
 */
package com.intellij.bigdatatools.visualization.charts.core.labels

import com.intellij.bigdatatools.visualization.charts.core.ChartComponent
import com.intellij.bigdatatools.visualization.charts.core.style.ChartStyle
import com.intellij.bigdatatools.visualization.charts.core.utils.StringMeasurement
import java.awt.Color
import java.awt.Graphics2D
import java.awt.Rectangle
import kotlin.math.max

class SingleLabel : Label() {
  var text = ""
    set(text) {
      field = text
      // Each newline starts a separate painted line; an empty string still gives one empty line,
      // so the box keeps room for one line.
      textLines = text.split("\n")
      dirty = true
    }

  var color: Color? = null

  private var textLines = emptyList<String>()
  private val triangleX = IntArray(3)
  private val triangleY = IntArray(3)
  private var labelRect: Rectangle? = null
  private var drawTriangle: Boolean = false

  private fun updateBounds(g: Graphics2D) {
    g.font = ChartStyle.instance.labelFont
    var widt = 0
    val heig = textLines.size * StringMeasurement.getStringHeight(g)

    for (line in textLines) {
      widt = max(widt, StringMeasurement.getStringWidth(g, line))
    }

    // Side positions widen the box by the triangle width, while top and bottom positions add the
    // triangle height to its height instead.
    if (position == ChartComponent.Position.LEFT || position == ChartComponent.Position.RIGHT) {
      width = widt + 2 * ChartStyle.instance.labelOffset + ChartStyle.instance.labelTriangleWidth
      height = heig + 2 * ChartStyle.instance.labelOffset + (textLines.size - 1) * ChartStyle.instance.labelTextOffset
    }
    else {
      width = widt + 2 * ChartStyle.instance.labelOffset
      height = heig + 2 * ChartStyle.instance.labelOffset + (textLines.size - 1) * ChartStyle.instance.labelTextOffset + ChartStyle.instance.labelTriangleHeight
    }

    // Reserve room for the color marker drawn before the text
    if (color != null) {
      // The dot is a circle as wide as one text line, followed by a labelOffset gap, which matches
      // the shift applied in paint.
      width += StringMeasurement.getStringHeight(g) + ChartStyle.instance.labelOffset
    }
  }

  /**
   * The triangle is cut out of bounds: the box shrinks by labelTriangleHeight on the side the
   * arrow points to, and the tip reaches the outer edge of bounds. Positions other than the four
   * sides leave the previous corners in place.
   */
  private fun updateBackgroundAndTriangle() {
    when (position) {
      ChartComponent.Position.LEFT -> {
        labelRect = Rectangle(bounds.x, bounds.y, bounds.width - ChartStyle.instance.labelTriangleHeight, bounds.height)
        triangleX[0] = bounds.x + bounds.width - ChartStyle.instance.labelTriangleHeight
        triangleX[1] = triangleX[0]
        // The tip sits on the right edge of bounds; corners 0 and 1 form the base, and
        // arrowPosition picks their y values.
        triangleX[2] = bounds.x + bounds.width
        updateTriangleY()
      }
      ChartComponent.Position.RIGHT -> {
        labelRect = Rectangle(bounds.x + ChartStyle.instance.labelTriangleHeight, bounds.y, bounds.width - ChartStyle.instance.labelTriangleHeight,
                              bounds.height)
        triangleX[0] = bounds.x + ChartStyle.instance.labelTriangleHeight
        triangleX[1] = triangleX[0]
        triangleX[2] = bounds.x
        updateTriangleY()
      }
      ChartComponent.Position.TOP -> {
        labelRect = Rectangle(bounds.x, bounds.y, bounds.width, bounds.height - ChartStyle.instance.labelTriangleHeight)
        updateTriangleX()
        triangleY[0] = bounds.y + bounds.height - ChartStyle.instance.labelTriangleHeight
        triangleY[2] = triangleY[0]
        // The tip sits on the bottom edge of bounds, so the lower edge of the box holds the base.
        triangleY[1] = bounds.y + bounds.height
      }
      ChartComponent.Position.BOTTOM -> {
        labelRect = Rectangle(bounds.x, bounds.y + ChartStyle.instance.labelTriangleHeight, bounds.width, bounds.height - ChartStyle.instance.labelTriangleHeight)
        updateTriangleX()
        triangleY[0] = bounds.y + ChartStyle.instance.labelTriangleHeight
        triangleY[1] = bounds.y
        triangleY[2] = triangleY[0]
      }
      else -> {}
    }
  }

  /**
   * Corners and sizes are fixed from bounds at the moment this runs; while dirty stays false,
   * later changes to bounds are not picked up here.
   */
  override fun update(g: Graphics2D) {
    if (!dirty) {
      return
    }
    updateBounds(g)
    updateBackgroundAndTriangle()
    dirty = false
  }

  override fun paint(g: Graphics2D) {
    // Works on a copy, so the translate, font and color changes end with dispose in the finally
    // block.
    val g = g.create() as Graphics2D
    try {
      g.translate(finalPoint.x, finalPoint.y)
      g.color = ChartStyle.instance.labelColor
      g.fillRoundRect(0, 0, width, height, 10, 10)
      if (drawTriangle) {
        g.fillPolygon(triangleX, triangleY, 3)
      }

      g.font = ChartStyle.instance.labelFont
      // For BOTTOM the triangle takes the top strip, so text starts below it; for RIGHT the
      // triangle takes the left strip, so text starts after it.
      var yPos = bounds.y + ChartStyle.instance.labelOffset
      if (position === ChartComponent.Position.BOTTOM) {
        yPos += ChartStyle.instance.labelTriangleHeight
      }

      var xPos = bounds.x + ChartStyle.instance.labelOffset
      if (position === ChartComponent.Position.RIGHT) {
        xPos += ChartStyle.instance.labelTriangleWidth
      }

      val stringHeight = StringMeasurement.getStringHeight(g)

      if (color != null) {
        g.color = color
        g.fillOval(xPos, yPos, stringHeight, stringHeight)
        xPos += stringHeight + ChartStyle.instance.labelOffset
      }

      g.color = ChartStyle.instance.labelFontColor
      for (line in textLines) {
        // drawString places text on its baseline, so y moves down a full line first; with height
        // 12, labelOffset 4 and labelTextOffset 2 the baselines fall 16 and 30 below the start.
        yPos += stringHeight
        g.drawString(line, xPos, yPos)
        yPos += ChartStyle.instance.labelTextOffset
      }
    }
    finally {
      g.dispose()
    }
  }

  override var position = ChartComponent.Position.LEFT
    set(position) {
      field = position
      dirty = true
    }

  /**
   * Chooses where the triangle sits along its base edge: side labels read TOP or BOTTOM, top and
   * bottom labels read LEFT or RIGHT, and any other value centers it.
   */
  private var arrowPosition = Label.ArrowPosition.CENTER
    set(arrowPosition) {
      field = arrowPosition
      dirty = true
    }

  private fun updateTriangleY() {
    when (arrowPosition) {
      Label.ArrowPosition.TOP -> {
        triangleY[0] = bounds.y
        triangleY[1] = bounds.y + ChartStyle.instance.labelTriangleHeight
        triangleY[2] = triangleY[0]
      }
      Label.ArrowPosition.BOTTOM -> {
        triangleY[0] = bounds.y + bounds.height
        triangleY[1] = triangleY[0] - ChartStyle.instance.labelTriangleHeight
        triangleY[2] = triangleY[0]
      }
      else -> {
        // The centered base spans labelTriangleWidth around the vertical middle of bounds, and the
        // tip is level with that middle.
        val y = bounds.y + bounds.height / 2
        triangleY[0] = y + ChartStyle.instance.labelTriangleWidth / 2
        triangleY[1] = y - ChartStyle.instance.labelTriangleWidth / 2
        triangleY[2] = y
      }
    }
  }

  private fun updateTriangleX() {
    when (arrowPosition) {
      Label.ArrowPosition.LEFT -> {
        triangleX[0] = bounds.x
        triangleX[1] = triangleX[0]
        triangleX[2] = bounds.x + ChartStyle.instance.labelTriangleWidth
      }
      Label.ArrowPosition.RIGHT -> {
        triangleX[0] = bounds.x + bounds.width
        triangleX[1] = triangleX[0]
        triangleX[2] = bounds.x + bounds.width - ChartStyle.instance.labelTriangleWidth
      }
      else -> {
        // With x 0, width 100 and labelTriangleWidth 10, the corners are at 45, 50 and 55, and the
        // middle one is the tip.
        triangleX[0] = bounds.x + (bounds.width - ChartStyle.instance.labelTriangleWidth) / 2
        triangleX[1] = bounds.x + bounds.width / 2
        triangleX[2] = bounds.x + (bounds.width + ChartStyle.instance.labelTriangleWidth) / 2
      }
    }
  }
}
