/*
 * Shows a hover label for a histogram whose categories axis may run horizontally or vertically.
 * mouseMoved converts the pointer into a position along the categories axis. It then scans the
 * category values in order for the first pair of neighbouring non-null entries that encloses that
 * position, and labels the row just before the upper one. paint only draws that label while it is
 * visible.
 */
package com.intellij.bigdatatools.visualization.charts.core.overlays

import com.intellij.bigdatatools.visualization.charts.core.ChartComponent
import com.intellij.bigdatatools.visualization.charts.core.labels.SingleLabel
import com.intellij.bigdatatools.visualization.charts.core.series.HistogramSeries
import com.intellij.bigdatatools.visualization.charts.core.utils.length
import java.awt.Graphics2D
import java.awt.event.MouseEvent

class HistogramSeriesOverlay(private val series: HistogramSeries) : PinpointOverlay() {
  override val label: SingleLabel = SingleLabel()

  override fun mouseMoved(e: MouseEvent): Boolean {
    if (!isMouseOver(e)) {
      showLabel = false
      return false
    }

    val categoriesAxis = series.categoriesAxis
    val valuesAxis = series.yAxis

    val categories = series.categoriesColumn

    if (categories.size == 0) {
      showLabel = false
      return false
    }

    val xRangeLength = categoriesAxis.range.length()
    val yRangeLength = valuesAxis.range.length()

    var xScale = 0.0
    var yScale = 0.0

    if (categoriesAxis.isHorizontal) {
      xScale = bounds.width / xRangeLength
      yScale = bounds.height / yRangeLength
    }
    else {
      // For a vertical categories axis, the width maps the values range and the height maps the
      // categories range.
      xScale = bounds.width / yRangeLength
      yScale = bounds.height / xRangeLength
    }

    val mousePos: Double =
      if (categoriesAxis.isHorizontal) categoriesAxis.range.start.toDouble() + (e.point.x - bounds.x) / xScale
      else categoriesAxis.range.start.toDouble() + (bounds.height - (e.point.y - bounds.y)) / yScale

    var previous = categories.getDouble(0)

    for (i in 1 until categories.size) {
      // Skipped rows leave previous unchanged, so the interval spans across them.
      if (categories.isNull(i) || series.valuesColumn.isNull(i)) continue
      val x = categories.getDouble(i)
      // A match needs previous <= mousePos <= x; otherwise x becomes the new lower edge.
      if (previous > mousePos || x < mousePos) {
        previous = x
        continue
      }

      labelPointIndex = i

      label.apply {
        text = "${categories.name}: ${categories[i - 1]}" +
               "\n" + series.valuesColumn.name + ": " + series.valuesColumn[i - 1]
        // The label sits above the pointer for horizontal categories and to its right for vertical
        // ones.
        position = if (categoriesAxis.isHorizontal) ChartComponent.Position.TOP else ChartComponent.Position.RIGHT
        point = e.point
        dirty = true
      }

      showLabel = true
      return true
    }

    return showLabel.also {
      showLabel = false
      labelPointIndex = -1
    }
  }

  override fun paint(g: Graphics2D) {
    if (!showLabel) return

    drawLabel(g, label)
  }
}
