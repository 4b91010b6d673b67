/*
 * Shows one multi-line label for several scatter series at once. On each move, mouseMoved rebuilds
 * the label's data lines from scratch. For each series it finds the hovered row by x, then adds a
 * line for that row's y value; for an array cell it adds a line for each element near the cursor's
 * y. It also records the pixel positions lineX and lineY, and paint draws each crosshair line only
 * when its value is not -1. The last series with a hit sets the header and the label point.
 */
package com.intellij.bigdatatools.visualization.charts.core.overlays

import com.intellij.bigdatatools.visualization.charts.core.ChartComponent
import com.intellij.bigdatatools.visualization.charts.core.labels.Label
import com.intellij.bigdatatools.visualization.charts.core.labels.MultiLabel
import com.intellij.bigdatatools.visualization.charts.core.series.ScatterSeries
import com.intellij.bigdatatools.visualization.charts.core.style.ChartStyle
import com.intellij.bigdatatools.visualization.charts.core.utils.ColumnUtils
import com.intellij.bigdatatools.visualization.charts.core.utils.length
import com.jetbrains.bigdatatools.common.data.dataframe.columns.ArrayColumn
import java.awt.Graphics2D
import java.awt.event.MouseEvent
import kotlin.math.abs

class ScatterMultiSeriesOverlay(private val series: List<ScatterSeries>) : PinpointOverlay() {
  private val threshold: Int = 10
  override var label: Label = MultiLabel().apply {
    position = ChartComponent.Position.RIGHT
  }

  // If all series share the same X axis, a vertical line is drawn at the hovered point
  private val sameX = series.none { it.xAxis != series.first().xAxis }
  /**
   * Crosshair pixel positions, with -1 meaning do not draw; they are set in mouseMoved and read in
   * paint.
   */
  private var lineX = -1
  private var lineY = -1

  override fun mouseMoved(e: MouseEvent): Boolean {
    if (!isMouseOver(e)) {
      showLabel = false
      labelPointIndex = -1
      return false
    }

    val labelDataLines: MutableList<MultiLabel.DataLine> = (label as MultiLabel).dataLines
    labelDataLines.clear()
    lineX = -1
    lineY = -1

    series.forEach {
      val xAxis = it.xAxis
      val xData = it.xData
      val yAxis = it.yAxis
      val yData = it.yData

      val index = getIndexClosestToMouse(xAxis, xData, e.point.x)
      if (index == -1) {
        return@forEach
      }

      // All series share the x axis here, so any hit row gives the vertical line's position; the
      // last series with a hit sets it.
      if (sameX) {
        val xScale = bounds.width / xAxis.range.length()
        lineX = (bounds.x + (xData.getDouble(index) - xAxis.range.start.toDouble()) * xScale).toInt()
      }

      if (yData.isNull(index)) {
        // A null y has no value to pin, so the horizontal line goes to the vertical middle and the
        // label shows N/A.
        lineY = bounds.y + bounds.height / 2
        labelDataLines.add(MultiLabel.DataLine(yData.name, "N/A", it.color))
        (label as MultiLabel).header = xData.name + ": " + xData[index]
        (label as MultiLabel).point = e.point
        return@forEach
      }

      val yScale = bounds.height / yAxis.range.length()
      if (yData.type.isArray) {
        val yDataArray = yData as ArrayColumn<*>
        val columnCell = yDataArray.get(index) as Collection<*>?
        if (columnCell.isNullOrEmpty()) {
          return@forEach
        }

        val mouseY = yAxis.range.start.toDouble() + (bounds.height - (e.point.y - bounds.y)) / yScale
        // E.g. a height of 200 px over a y range of length 10 gives yScale 20, so the 10 px window
        // becomes 0.5 data units.
        val dataThresholdY = threshold / yScale

        for (j in 0..<yDataArray.get(index).size) {
          if (yDataArray.hasDoubleValue(index, j)) {
            val value = yDataArray.getDoubleValue(index, j)
            val deltaY = abs(value - mouseY)
            if (deltaY <= dataThresholdY) {
              lineY = (bounds.y + bounds.height - (value - yAxis.range.start.toDouble()) * yScale).toInt()
              labelDataLines.add(MultiLabel.DataLine(yData.name, formatter.format(value), it.color))
            }
          }
        }

        // The list spans all series, so this whole-cell fallback runs only when no series has
        // added a line yet.
        if (labelDataLines.isEmpty()) {
          lineY = bounds.y + bounds.height / 2
          labelDataLines.add(MultiLabel.DataLine(yData.name, ColumnUtils.getReadableValue(yDataArray, index), it.color))
        }
      }
      else {
        val value = yData.getDouble(index)
        lineY = (bounds.y + bounds.height - (value - yAxis.range.start.toDouble()) * yScale).toInt()
        labelDataLines.add(MultiLabel.DataLine(yData.name, getFormatted(yData, index), it.color))
      }

      (label as MultiLabel).header = xData.name + ": " + xData[index]
      (label as MultiLabel).point = e.point
    }

    return if (labelDataLines.isNotEmpty()) {
      // With several lines no single y applies, so the horizontal line is dropped.
      if (labelDataLines.size > 1) {
        lineY = -1
      }
      // The lines were replaced, so the label is marked dirty.
      label.dirty = true
      showLabel = true
      true
    }
    else {
      // Repaint only if a label was showing and is now hidden.
      val needToRepaint = showLabel
      showLabel = false
      labelPointIndex = -1
      needToRepaint
    }
  }

  override fun paint(g: Graphics2D) {
    if (!showLabel) {
      return
    }

    if (showPerpendiculars) {
      g.color = ChartStyle.instance.gridColor
      if (lineY != -1) {
        g.drawLine(bounds.x, lineY, bounds.x + bounds.width, lineY)
      }
      if (lineX != -1) {
        g.drawLine(lineX, bounds.y, lineX, bounds.y + bounds.height)
      }
    }

    drawLabel(g, label)
  }
}
