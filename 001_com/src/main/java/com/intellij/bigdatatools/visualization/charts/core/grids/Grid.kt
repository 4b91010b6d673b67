/*
 * Draws dashed grid lines across the chart area: horizontal, vertical, both or none, depending on
 * the axes it is given. Assigning axes recomputes the style. Each paint then reads the line counts
 * from the matching NumericAxis's maxLabelsCount and spaces the lines evenly across bounds.
 */
package com.intellij.bigdatatools.visualization.charts.core.grids

import com.intellij.bigdatatools.visualization.charts.core.ChartComponent
import com.intellij.bigdatatools.visualization.charts.core.axes.Axis
import com.intellij.bigdatatools.visualization.charts.core.axes.NumericAxis
import com.intellij.bigdatatools.visualization.charts.core.style.ChartStyle
import java.awt.BasicStroke
import java.awt.Graphics2D

class Grid : ChartComponent() {
  enum class Style {
    EMPTY,
    HORIZONTAL,
    VERTICAL,
    BIDIRECTIONAL
  }

  private var style = Style.EMPTY
  private var horizontalLinesCount = 1
  private var verticalLinesCount = 1
  var axes = emptyList<Axis>()
    set(value) {
      field = value
      updateStyle()
    }

  private fun updateStyle() {
    // Vertical lines need no categorical horizontal axis and exactly one horizontal NumericAxis,
    // so two horizontal numeric axes give no vertical lines; horizontal lines follow the same rule
    // for vertical axes.
    val showVerticalLines = axes.none { it.isHorizontal && it.isCategories } &&
                            axes.count { it.isHorizontal && it is NumericAxis } == 1
    val showHorizontalLines = axes.none { it.isVertical && it.isCategories } &&
                              axes.count { it.isVertical && it is NumericAxis } == 1

    style = when {
      showHorizontalLines && showVerticalLines -> Style.BIDIRECTIONAL
      showHorizontalLines -> Style.HORIZONTAL
      showVerticalLines -> Style.VERTICAL
      else -> Style.EMPTY
    }
  }

  private fun updateLinesCount() {
    if (style == Style.BIDIRECTIONAL || style == Style.VERTICAL) {
      // The style only allows this branch when such a NumericAxis exists, so the cast finds one.
      verticalLinesCount = (axes.firstOrNull { it.isHorizontal && it is NumericAxis } as NumericAxis).maxLabelsCount
    }
    if (style == Style.BIDIRECTIONAL || style == Style.HORIZONTAL) {
      horizontalLinesCount = (axes.firstOrNull { it.isVertical && it is NumericAxis } as NumericAxis).maxLabelsCount
    }
  }

  override fun paint(g: Graphics2D) {
    if (isVisible && style != Style.EMPTY) {
      // Counts are read at paint time, not when axes are assigned.
      updateLinesCount()
      //prepare graphics
      val g2d = g.create() as Graphics2D
      try {
        g2d.translate(bounds.x, bounds.y)
        g2d.color = ChartStyle.instance.gridColor
        val dash = floatArrayOf(9f)
        // A single-element dash array gives 9-unit dashes separated by 9-unit gaps.
        g2d.stroke = BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0.0f, dash, 0f)
        if (style == Style.HORIZONTAL || style == Style.BIDIRECTIONAL) {
          val delta = bounds.height.toDouble() / horizontalLinesCount
          // Starts at 0, so the top edge gets a line and the bottom does not; height 100 and count
          // 4 give y = 0, 25, 50, 75.
          for (i in 0 until horizontalLinesCount) {
            val x = (i * delta).toInt()
            g2d.drawLine(0, x, bounds.width, x)
          }
        }
        if (style == Style.VERTICAL || style == Style.BIDIRECTIONAL) {
          val delta = bounds.width.toDouble() / verticalLinesCount
          // Runs from 1, so the left edge is skipped and the right edge drawn; width 100 and count
          // 4 give x = 25, 50, 75, 100.
          for (i in 1..verticalLinesCount) {
            val y = (i * delta).toInt()
            g2d.drawLine(y, 0, y, bounds.height)
          }
        }
      }
      finally {
        g2d.dispose()
      }
    }
  }
}
