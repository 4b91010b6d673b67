/*
 * Base for chart parts that paint inside their own rectangle and sit on one side of the chart.
 * Subclasses paint between setClip and restoreClip, called in pairs and not nested, since only one
 * earlier clip is kept.
 */
package com.intellij.bigdatatools.visualization.charts.core

import java.awt.Dimension
import java.awt.Graphics2D
import java.awt.Rectangle
import java.awt.Shape
import java.awt.geom.Area

abstract class ChartComponent(open var position: Position = Position.LEFT) {
  open var bounds: Rectangle = Rectangle()
  private var oldClip: Shape? = null

  protected val isVisible: Boolean
    get() = bounds.width > 0 && bounds.height > 0

  protected fun setClip(g: Graphics2D) {
    oldClip = g.clip
    // Narrows any existing clip to bounds rather than replacing it; with no clip, bounds alone is
    // used.
    g.clip = oldClip?.let { oldClip ->
      Area(oldClip)
        .apply { intersect(Area(this@ChartComponent.bounds)) }
    } ?: Area(bounds)
  }

  protected fun restoreClip(g: Graphics2D) {
    g.clip = oldClip
  }

  open fun getMinimumSize(g: Graphics2D): Dimension = Dimension(0, 0)
  abstract fun paint(g: Graphics2D)

  enum class Position {
    LEFT,
    RIGHT,
    TOP,
    BOTTOM
  }

}
