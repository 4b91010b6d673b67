/*
 * Holds a label's measured size and anchor point, and turns the anchor into a top-left finalPoint
 * kept inside given bounds. Subclasses set width and height in update; adjustLabelPosition then
 * uses them, and paint draws at finalPoint.
 */
package com.intellij.bigdatatools.visualization.charts.core.labels

import com.intellij.bigdatatools.visualization.charts.core.ChartComponent
import com.intellij.bigdatatools.visualization.charts.core.style.ChartStyle
import java.awt.Graphics2D
import java.awt.Point
import java.awt.Rectangle

abstract class Label : ChartComponent() {
  //public params in paint/update
  var width = 0
  var height = 0
  var point = Point()
  /**
   * Top-left corner where subclasses draw; only adjustLabelPosition sets it.
   */
  protected var finalPoint = Point()
  /**
   * While false, update may skip remeasuring.
   */
  var dirty = true

  abstract fun update(g: Graphics2D)

  enum class ArrowPosition {
    LEFT, RIGHT, TOP, BOTTOM, CENTER
  }

  fun adjustLabelPosition(bounds: Rectangle) {
    // Places the label on the side named by position and flips it when it would overflow; e.g.
    // RIGHT with point.x 90, width 20, offset 5 and bounds ending at 100 gives x = 65.
    finalPoint = when (position) {
      Position.RIGHT -> if (point.x + width + ChartStyle.instance.labelOffset > bounds.x + bounds.width) {
        Point(point.x - width - ChartStyle.instance.labelOffset, point.y)
      }
      else {
        Point(point.x + ChartStyle.instance.labelOffset, point.y)
      }
      Position.LEFT -> if (point.x - width - ChartStyle.instance.labelOffset < bounds.x) {
        Point(point.x + ChartStyle.instance.labelOffset, point.y)
      }
      else {
        Point(point.x - width - ChartStyle.instance.labelOffset, point.y)
      }
      // If the label would rise above bounds, the point itself becomes the top-left, so the label
      // hangs below.
      Position.TOP -> if (point.y - height < bounds.y) {
        Point(point.x, point.y)
      }
      else {
        Point(point.x, point.y - height)
      }
      Position.BOTTOM -> if (point.y + height > bounds.y + bounds.height) {
        Point(point.x, point.y - height)
      }
      else {
        Point(point.x, point.y)
      }
    }
    // Final clamp: the near edge always wins; the far edge is only pulled in when the label is
    // smaller than bounds.
    if (finalPoint.x < bounds.x) finalPoint.x = bounds.x
    else if ((finalPoint.x + width > bounds.x + bounds.width) && (bounds.width > width)) {
      finalPoint.x = bounds.x + bounds.width - width
    }
    if (finalPoint.y < bounds.y) finalPoint.y = bounds.y
    else if ((finalPoint.y + height > bounds.y + bounds.height) && (bounds.height > height)) {
      finalPoint.y = bounds.y + bounds.height - height
    }
  }
}
