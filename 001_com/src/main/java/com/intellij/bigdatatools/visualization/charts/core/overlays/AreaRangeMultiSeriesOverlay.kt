/*
 * Shows one hover label for several area-range series at once. Each mouse move converts the
 * cursor's pixel x into data x per series, takes the first index in each series that is close
 * enough, and adds that index's x and both y bounds to a shared label. It also records two marker
 * points per matched series. The list of points and the label's data lines are rebuilt on every
 * move and only read by paint, so paint shows whatever the last mouseMoved left.
 */
package com.intellij.bigdatatools.visualization.charts.core.overlays

import com.intellij.bigdatatools.visualization.charts.core.ChartComponent
import com.intellij.bigdatatools.visualization.charts.core.labels.MultiLabel
import com.intellij.bigdatatools.visualization.charts.core.series.AreaRangeSeries
import com.intellij.bigdatatools.visualization.charts.core.style.ChartStyle
import com.intellij.bigdatatools.visualization.charts.core.utils.length
import java.awt.Color
import java.awt.Graphics2D
import java.awt.Point
import java.awt.event.MouseEvent
import kotlin.math.abs

class AreaRangeMultiSeriesOverlay(private val series: List<AreaRangeSeries>) : PinpointOverlay() {
  override val label: MultiLabel = MultiLabel().apply { position = ChartComponent.Position.RIGHT }
  private val threshold = 10
  // When all series share one x axis, the x value is shown once in the label header
  private val sameX = series.firstOrNull { it.xAxis != series.first().xAxis } == null
  /**
   * Holds up to two markers per series: one for the lower bound and one for the upper bound.
   */
  private val points = ArrayList<Point>(series.size * 2)


  override fun mouseMoved(e: MouseEvent): Boolean {
    if (!isMouseOver(e)) {
      showLabel = false
      return false
    }

    // Both lists are rebuilt from scratch, so entries from the previous cursor position never
    // carry over.
    label.dataLines.clear()
    points.clear()
    for (areaSeries in series) {
      val xAxis = areaSeries.xAxis
      val xData = areaSeries.xData
      val yAData = areaSeries.yAData
      val yBData = areaSeries.yBData
      val yAxis = areaSeries.yAxis

      // Pixels per data unit; for example, a 400-pixel width over a range of length 100 gives an
      // xScale of 4.
      val xScale = bounds.width / xAxis.range.length()
      val yScale = bounds.height / yAxis.range.length()

      // Inverts the scale to turn the cursor pixel into a data x; with xScale 4, a cursor 200
      // pixels right of bounds.x maps to range start plus 50.
      val mouseX = xAxis.range.start.toDouble() + (e.point.x - bounds.x) / xScale
      // Converts the fixed 10-pixel tolerance into data units; at xScale 4 this is 2.5.
      val dataThresholdX = threshold / xScale

      for (i in 0 until xData.size) {
        if (xData.isNull(i)) continue
        // A numerical x matches within the tolerance on either side. A category x at index i owns
        // the interval (i-0.5, i+0.5], so only one index can match.
        if (xData.isNumerical() && abs(xData.getDouble(i) - mouseX) <= dataThresholdX ||
            !xData.isNumerical() && i - 0.5 < mouseX && i + 0.5 >= mouseX) {
          // The header is overwritten by each later series that matches, so the last matching
          // series sets it.
          if (sameX)
            label.header = xData.name + ": " + xData[i]
          else
            label.dataLines.add(MultiLabel.DataLine(xData.name, xData[i].toString(), areaSeries.color))

          label.dataLines.add(MultiLabel.DataLine(yAData.name, getFormatted(yAData, i), areaSeries.color))
          label.dataLines.add(MultiLabel.DataLine(yBData.name, getFormatted(yBData, i), areaSeries.color))

          val pointX = (bounds.x + (xData.getDouble(i) - xAxis.range.start.toDouble()) * xScale).toInt()

          // Screen y grows downward, so the offset from the range start is subtracted from the
          // bottom edge of the bounds.
          points.add(Point(pointX, (bounds.y + bounds.height - (yAData.getDouble(i) - yAxis.range.start.toDouble()) * yScale).toInt()))
          points.add(Point(pointX, (bounds.y + bounds.height - (yBData.getDouble(i) - yAxis.range.start.toDouble()) * yScale).toInt()))
          // Only the first matching index per series is used, which keeps each series to one x row
          // and two y rows.
          break
        }
      }
    }

    // Any data line means at least one series matched, and the label is anchored at the cursor.
    return if (label.dataLines.isNotEmpty()) {
      showLabel = true
      label.point = e.point
      true
    }
    else {
      // A repaint is reported only when a label was visible and now has to be erased.
      val needToRepaint = showLabel
      showLabel = false
      labelPointIndex = -1
      needToRepaint
    }
  }

  override fun paint(g: Graphics2D) {
    if (!showLabel) return
    if (showPerpendiculars) {
      g.color = ChartStyle.instance.gridColor
      g.drawLine(label.point.x, bounds.y, label.point.x, bounds.y + bounds.height)
    }

    // Each marker is an outer circle with an inner circle on top. Subtracting the half-size
    // centres both circles on the point.
    points.forEach {
      g.color = markerOuterColor
      g.fillOval(it.x - ChartStyle.instance.areaRangeOuterCircleHalfSize,
                 it.y - ChartStyle.instance.areaRangeOuterCircleHalfSize,
                 ChartStyle.instance.areaRangeOuterCircleSize,
                 ChartStyle.instance.areaRangeOuterCircleSize)

      g.color = markerInnerColor
      g.fillOval(it.x - ChartStyle.instance.areaRangeInnerCircleHalfSize,
                 it.y - ChartStyle.instance.areaRangeInnerCircleHalfSize,
                 ChartStyle.instance.areaRangeInnerCircleSize,
                 ChartStyle.instance.areaRangeInnerCircleSize)
    }

    drawLabel(g, label)

  }

  companion object {
    private val markerOuterColor = Color(50, 50, 50, 128)
    private val markerInnerColor = Color(200, 200, 200, 128)
  }
}
