/*
 * Shows one combined hover label for several line series. On each mouse move, every series picks
 * the row whose x is closest to the pointer and adds a data line (its value or "N/A") to the
 * shared MultiLabel. For non-null values it also records that point in pixel coordinates. paint
 * then draws crosshair lines from the first recorded point, a two-ring marker on every point, and
 * the label. Each mouseMoved rebuilds the points list, and the next paint reads it.
 */
package com.intellij.bigdatatools.visualization.charts.core.overlays

import com.intellij.bigdatatools.visualization.charts.core.ChartComponent
import com.intellij.bigdatatools.visualization.charts.core.labels.MultiLabel
import com.intellij.bigdatatools.visualization.charts.core.series.LineBaseSeries
import com.intellij.bigdatatools.visualization.charts.core.style.ChartStyle
import com.intellij.bigdatatools.visualization.charts.core.utils.length
import java.awt.Color
import java.awt.Graphics2D
import java.awt.Point
import java.awt.event.MouseEvent

class LineMultiSeriesOverlay(private val series: List<LineBaseSeries>) : PinpointOverlay() {
  override var label: MultiLabel = MultiLabel().apply {
    position = ChartComponent.Position.RIGHT
  }

  private val points = ArrayList<Point>(series.size)
  /**
   * True when every series uses the first series' x axis; the x value is then shown once as a
   * header instead of on every line.
   */
  private val sameX = series.none { it.xAxis != series.first().xAxis }

  /**
   * When false, paint skips the markers but still draws the label and the crosshair lines.
   */
  var showPoints: Boolean = true

  override fun mouseMoved(e: MouseEvent): Boolean {
    if (!isMouseOver(e)) {
      showLabel = false
      labelPointIndex = -1
      return false
    }
    var hasLabel = false
    var addedHeader = false
    // Points and label lines are cleared before each pass, so no entries from the previous pointer
    // position remain.
    points.clear()
    val labelDataLines = label.dataLines
    labelDataLines.clear()

    for (lineSeries in series) {
      val xAxis = lineSeries.xAxis
      val xData = lineSeries.xData
      val yAxis = lineSeries.yAxis
      val yData = lineSeries.yData
      val yDataVisual = lineSeries.yDataVisual

      val index = getIndexClosestToMouse(xAxis, xData, e.point.x)

      // -1 means this series has no row near the pointer, so it contributes nothing.
      if (index == -1) continue

      if (sameX && !addedHeader) {
        label.header = xData.name + ": " + xData[index]
        addedHeader = true
      }

      if (yData.isNull(index)) {
        if (sameX) labelDataLines += MultiLabel.DataLine(yData.name, "N/A", lineSeries.color)
        else labelDataLines += MultiLabel.DataLine(xData.name + ": " + xData[index] + " " + yData.name, "N/A", lineSeries.color)
      }
      else {
        val xScale = bounds.width / xAxis.range.length()
        val yScale = bounds.height / yAxis.range.length()
        // Y is flipped because pixel y grows downward. Example: bounds at 0,0 sized 200x100, x
        // range 0..10 and y range 0..50 place (4, 20) at pixel (80, 60).
        points.add(
          Point(
            (bounds.x + (xData.getDouble(index) - xAxis.range.start.toDouble()) * xScale).toInt(),
            (bounds.y + bounds.height - (yDataVisual.getDouble(index) - yAxis.range.start.toDouble()) * yScale).toInt()
          )
        )
        // The marker position uses yDataVisual, while the text shows the formatted yData value.
        val value = yData.getFormatted(index)
        if (sameX) labelDataLines += MultiLabel.DataLine(yData.name, value, lineSeries.color)
        else labelDataLines += MultiLabel.DataLine(xData.name + ": " + xData[index] + " " + yData.name, value, lineSeries.color)
      }
      label.dirty = true
      hasLabel = true
    }

    if (!hasLabel) {
      showLabel = false
      return false
    }

    showLabel = true

    label.point = e.point
    return true
  }

  override fun paint(g: Graphics2D) {
    if (!showLabel) return

    if (showPerpendiculars) {
      g.color = ChartStyle.instance.gridColor

      points.firstOrNull()?.also { point ->
        if (series.size == 1)
          g.drawLine(bounds.x, point.y, bounds.x + bounds.width, point.y)
        if (sameX)
          g.drawLine(point.x, bounds.y, point.x, bounds.y + bounds.height)
      }
    }

    if (showPoints) {
      for (point in points) {
        // The outer ring is drawn first so the smaller inner circle lies on top; both colours are
        // half transparent.
        g.color = markerOuterColor

        g.fillOval(
          point.x - ChartStyle.instance.areaRangeOuterCircleHalfSize,
          point.y - ChartStyle.instance.areaRangeOuterCircleHalfSize,
          ChartStyle.instance.areaRangeOuterCircleSize,
          ChartStyle.instance.areaRangeOuterCircleSize,
        )

        g.color = markerInnerColor

        g.fillOval(
          point.x - ChartStyle.instance.areaRangeInnerCircleHalfSize,
          point.y - ChartStyle.instance.areaRangeInnerCircleHalfSize,
          ChartStyle.instance.areaRangeInnerCircleSize,
          ChartStyle.instance.areaRangeInnerCircleSize,
        )
      }
    }

    drawLabel(g, label)
  }

  companion object {
    private val markerOuterColor = Color(50, 50, 50, 128)
    private val markerInnerColor = Color(200, 200, 200, 128)
  }
}
