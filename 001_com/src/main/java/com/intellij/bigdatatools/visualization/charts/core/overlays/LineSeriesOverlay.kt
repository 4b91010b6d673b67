/*
 * Shows a hover label for one line series. mouseMoved maps the cursor's pixel x into data units
 * and picks a row. It stores that row's label text and pixel point. paint then draws grid-coloured
 * crosshair lines through that point, plus the label. The labelled row is kept in labelPointIndex,
 * so moving again over the same row returns false, and the return value tells the caller whether
 * to repaint.
 */
package com.intellij.bigdatatools.visualization.charts.core.overlays

import com.intellij.bigdatatools.visualization.charts.core.axes.Axis
import com.intellij.bigdatatools.visualization.charts.core.labels.SingleLabel
import com.intellij.bigdatatools.visualization.charts.core.style.ChartStyle
import com.intellij.bigdatatools.visualization.charts.core.utils.length
import com.jetbrains.bigdatatools.common.data.dataframe.columns.Column
import java.awt.Graphics2D
import java.awt.Point
import java.awt.event.MouseEvent
import kotlin.math.abs

class LineSeriesOverlay(
  private val xData: Column<*>,
  private val yData: Column<*>,
  private val xAxis: Axis,
  private val yAxis: Axis,
) : PinpointOverlay() {
  /**
   * Hit distance in pixels; each move converts it to data units.
   */
  private val threshold: Int = 10

  override val label = SingleLabel()

  override fun mouseMoved(e: MouseEvent): Boolean {
    if (!isMouseOver(e)) {
      showLabel = false
      labelPointIndex = -1
      return false
    }

    val xScale = bounds.width / xAxis.range.length()
    val yScale = bounds.height / yAxis.range.length()
    val mouseX = xAxis.range.start.toDouble() + (e.point.x - bounds.x) / xScale

    // E.g. 500 px width over an x range of length 10 gives xScale 50, so 10 px becomes 0.2 data
    // units.
    val dataThresholdX = threshold / xScale
    // The first row inside the window is taken, not the nearest one; rows with a null x or y are
    // skipped.
    for (i in 0..<xData.size) {
      if (xData.isNull(i) || yData.isNull(i)) {
        continue
      }

      val compareResult = if (xData.isNumerical()) {
        val deltaX = abs(xData.getDouble(i) - mouseX)
        deltaX <= dataThresholdX
      }
      else {
        // Categorical x: row i owns the band (i-0.5, i+0.5], so a mouseX of 2.3 picks row 2.
        i - 0.5 < mouseX && i + 0.5 >= mouseX
      }

      if (compareResult) {
        // Same row as already shown: the label is unchanged, so no repaint is requested.
        if (labelPointIndex == i) {
          return false
        }
        labelPointIndex = i

        val pointX = bounds.x + (xData.getDouble(i) - xAxis.range.start.toDouble()) * xScale
        // Screen y grows downward, so the value's offset is subtracted from the bottom edge.
        val pointY = bounds.y + bounds.height - (yData.getDouble(i) - yAxis.range.start.toDouble()) * yScale

        showLabel = true
        label.text = xData.name + ": " + xData[i] + "\n" +
                     yData.name + ": " + yData[i]
        label.point = Point(pointX.toInt(), pointY.toInt())
        return true
      }
    }

    // Repaint only if a label was showing and is now hidden.
    val needToRepaint = showLabel
    showLabel = false
    labelPointIndex = -1
    return needToRepaint
  }

  override fun paint(g: Graphics2D) {
    if (!showLabel) {
      return
    }

    if (showPerpendiculars) {
      g.color = ChartStyle.instance.gridColor
      g.drawLine(bounds.x, label.point.y, bounds.x + bounds.width, label.point.y)
      g.drawLine(label.point.x, bounds.y, label.point.x, bounds.y + bounds.height)
    }
    drawLabel(g, label)
  }
}
