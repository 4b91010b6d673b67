/*
 * Shows a hover label and two bound markers for one area-range series. mouseMoved picks the first
 * non-null x index within 10 pixels of the cursor, or the category slot that holds the cursor. It
 * converts that index's two y bounds into pixel rows y1 and y2 and writes the label text and
 * anchor. paint reads y1, y2 and the label point from the last successful mouseMoved.
 * labelPointIndex remembers the matched index so that staying on the same index causes no repaint.
 */
package com.intellij.bigdatatools.visualization.charts.core.overlays

import com.intellij.bigdatatools.visualization.charts.core.axes.Axis
import com.intellij.bigdatatools.visualization.charts.core.labels.SingleLabel
import com.intellij.bigdatatools.visualization.charts.core.style.ChartStyle
import com.intellij.bigdatatools.visualization.charts.core.utils.length
import com.jetbrains.bigdatatools.common.data.dataframe.columns.Column
import com.jetbrains.bigdatatools.common.data.dataframe.columns.RealType
import java.awt.Color
import java.awt.Graphics2D
import java.awt.Point
import java.awt.event.MouseEvent
import kotlin.math.abs

class AreaRangeSeriesOverlay(private val xData: Column<*>,
                             private val yAData: Column<out Number>,
                             private val yBData: Column<out Number>,
                             private val xAxis: Axis,
                             private val yAxis: Axis) : PinpointOverlay() {

  override val label: SingleLabel = SingleLabel()
  private val threshold = 10
  /**
   * y1 is the pixel row of yB and y2 the pixel row of yA. Both are written by mouseMoved and read
   * by paint.
   */
  private var y1 = 0.0
  private var y2 = 0.0
  /**
   * Carries the last computed row forward for the case where both bounds at the new index are
   * null.
   */
  private var lastYPoint = 0.0

  override fun mouseMoved(e: MouseEvent): Boolean {
    if (!isMouseOver(e)) {
      showLabel = false
      labelPointIndex = -1
      return false
    }
    val xScale = bounds.width / xAxis.range.length()
    val yScale = bounds.height / yAxis.range.length()

    val mouseX = xAxis.range.start.toDouble() + (e.point.x - bounds.x) / xScale
    val dataThresholdX = threshold / xScale

    for (i in 0 until xData.size) {
      if (xData.isNotNull(i) && (xData.isNumerical() && abs(xData.getDouble(i) - mouseX) <= dataThresholdX ||
                                 !xData.isNumerical() && i - 0.5 < mouseX && i + 0.5 >= mouseX)) {
        // Returns early without touching the label, because the label already shows this index.
        if (labelPointIndex == i) return false
        labelPointIndex = i
        // The column value is scaled from the axis start; for example, a start of 0, a value of 5
        // and an xScale of 4 put the point 20 pixels right of bounds.x.
        val pointX = bounds.x + (xData.getDouble(i) - xAxis.range.start.toDouble()) * xScale
        // Without both bounds the markers collapse to one point; with neither, the previous point is reused
        val pointY: Double = if (yBData.isNotNull(i) && yAData.isNotNull(i)) {
          y1 = bounds.y + bounds.height - (yBData.getDouble(i) - yAxis.range.start.toDouble()) * yScale
          y2 = (bounds.y + bounds.height - (yAData.getDouble(i) - yAxis.range.start.toDouble()) * yScale)
          // The label sits halfway between the bounds; for example, y1 = 100 and y2 = 60 give 80.
          lastYPoint = (y2 + y1) / 2
          lastYPoint
        }
        else if (yBData.isNotNull(i)) {
          y1 = bounds.y + bounds.height - (yBData.getDouble(i) - yAxis.range.start.toDouble()) * yScale
          y2 = y1
          lastYPoint = y1
          lastYPoint
        }
        else if (yAData.isNotNull(i)) {
          y1 = bounds.y + bounds.height - (yAData.getDouble(i) - yAxis.range.start.toDouble()) * yScale
          y2 = y1
          lastYPoint = y1
          lastYPoint
        }
        else {
          y1 = lastYPoint
          y2 = lastYPoint
          lastYPoint
        }

        // Values of RealType go through formatter, and other types are printed as they are. Each
        // name-value pair goes on its own line.
        label.text = "${xData.name}: ${xData[i]}\n${yAData.name}: ${if (yAData.type == RealType) formatter.format(yAData[i]) else yAData[i]}\n${yBData.name}: ${if (yBData.type == RealType) formatter.format(yBData[i]) else yBData[i]}"
        label.point = Point(pointX.toInt(), pointY.toInt())
        showLabel = true
        return true
      }
    }

    // This is reached when no index matched. A repaint is reported only if a label was showing
    // before.
    val needToRepaint = showLabel
    showLabel = false
    labelPointIndex = -1
    return needToRepaint
  }


  override fun paint(g: Graphics2D) {
    if (!showLabel) return
    if (showPerpendiculars) {
      g.color = ChartStyle.instance.gridColor
      g.drawLine(label.point.x, bounds.y, label.point.x, bounds.y + bounds.height)
      // The markers are drawn only together with the perpendicular line, unlike the label, which
      // is drawn whenever showLabel is set.
      g.color = markerOuterColor
      fillOvals(g, label.point.x - ChartStyle.instance.areaRangeOuterCircleHalfSize,
                y1.toInt() - ChartStyle.instance.areaRangeOuterCircleHalfSize,
                y2.toInt() - ChartStyle.instance.areaRangeOuterCircleHalfSize,
                ChartStyle.instance.areaRangeOuterCircleSize)
      g.color = markerInnerColor
      fillOvals(g, label.point.x - ChartStyle.instance.areaRangeInnerCircleHalfSize,
                y1.toInt() - ChartStyle.instance.areaRangeInnerCircleHalfSize,
                y2.toInt() - ChartStyle.instance.areaRangeInnerCircleHalfSize,
                ChartStyle.instance.areaRangeInnerCircleSize)
    }
    drawLabel(g, label)
  }

  /**
   * Draws two circles of the same size in one column, at rows y1 and y2. When both rows are equal,
   * the circles coincide.
   */
  private fun fillOvals(g: Graphics2D, x: Int, y1: Int, y2: Int, size: Int) {
    g.fillOval(x, y1, size, size)
    g.fillOval(x, y2, size, size)
  }

  companion object {
    private val markerOuterColor = Color(50, 50, 50, 128)
    private val markerInnerColor = Color(200, 200, 200, 128)
  }
}
