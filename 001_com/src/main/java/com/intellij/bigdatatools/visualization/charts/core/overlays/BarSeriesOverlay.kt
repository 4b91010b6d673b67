/*
 * Shows a label for the bar category under the cursor. The cursor is projected onto the categories
 * axis, whether that axis is horizontal or vertical, and the first category slot containing it is
 * chosen. The label lists every values column at that index in its series colour. paint only draws
 * the label built by the last mouseMoved.
 */
package com.intellij.bigdatatools.visualization.charts.core.overlays

import com.intellij.bigdatatools.visualization.charts.core.ChartComponent
import com.intellij.bigdatatools.visualization.charts.core.labels.MultiLabel
import com.intellij.bigdatatools.visualization.charts.core.series.BarSeries
import com.intellij.bigdatatools.visualization.charts.core.utils.length
import java.awt.Graphics2D
import java.awt.event.MouseEvent

class BarSeriesOverlay(private val series: BarSeries) : PinpointOverlay() {
  override val label = MultiLabel()

  override fun mouseMoved(e: MouseEvent): Boolean {
    if (!isMouseOver(e)) {
      showLabel = false
      return false
    }

    val categoriesAxis = series.categoriesAxis
    val valuesAxis = series.yAxis
    val categories = series.categoriesColumn
    val values = series.valuesColumns
    val xRangeLength = categoriesAxis.range.length()
    val yRangeLength = valuesAxis.range.length()
    var xScale = 0.0
    var yScale = 0.0
    // When the categories axis is vertical, the roles swap: pixel width spans the values range and
    // pixel height spans the categories range.
    if (categoriesAxis.isHorizontal) {
      xScale = bounds.width / xRangeLength
      yScale = bounds.height / yRangeLength
    }
    else {
      xScale = bounds.width / yRangeLength
      yScale = bounds.height / xRangeLength
    }
    // On a vertical categories axis, the position is measured up from the bottom edge because
    // screen y grows downward.
    val mousePos = if (categoriesAxis.isHorizontal) categoriesAxis.range.start.toDouble() + (e.point.x - bounds.x) / xScale
    else categoriesAxis.range.start.toDouble() + (bounds.height - (e.point.y - bounds.y)) / yScale

    for (i in 0 until categories.size) {
      // Category i spans [i, i+1] in axis units; for example, mousePos 2.3 selects i = 2. On an
      // exact boundary such as 2.0, i = 1 matches first and wins.
      if (i > mousePos || i + 1 < mousePos) continue
      labelPointIndex = i

      label.header = categories.name + ":  " + categories[i]
      label.dataLines.clear()

      for ((index, yData) in values.withIndex()) {
        label.dataLines.add(MultiLabel.DataLine(yData.name, getFormatted(yData, i), series.colors[index]))
      }
      // The label goes above the cursor for horizontal categories and to its right for vertical
      // ones.
      label.position = if (categoriesAxis.isHorizontal) ChartComponent.Position.TOP else ChartComponent.Position.RIGHT
      label.point = e.point
      // Marks the label as changed because its header and lines were just replaced.
      label.dirty = true
      showLabel = true
      return true
    }
    // No category matched, so the label is hidden. A repaint is reported only if it had been
    // visible.
    val needToRepaint = showLabel
    showLabel = false
    labelPointIndex = -1
    return needToRepaint
  }

  override fun paint(g: Graphics2D) {
    if (!showLabel) return
    drawLabel(g, label)
  }
}
