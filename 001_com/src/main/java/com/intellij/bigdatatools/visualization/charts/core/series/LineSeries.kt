/*
 * Draws a polyline through consecutive rows, optionally as steps and with point markers. paint
 * sets the clip, series colour and configured stroke, translates to the bounds and draws each
 * segment. It then restores the translation, stroke and clip.
 */
package com.intellij.bigdatatools.visualization.charts.core.series

import com.intellij.bigdatatools.visualization.charts.core.axes.Axis
import com.intellij.bigdatatools.visualization.charts.core.style.ChartStyle
import com.intellij.bigdatatools.visualization.charts.core.utils.length
import com.jetbrains.bigdatatools.common.data.dataframe.columns.Column
import java.awt.BasicStroke
import java.awt.Graphics2D

class LineSeries(name: String,
                 xData: Column<*>,
                 yData: Column<out Number>,
                 xAxis: Axis,
                 yAxis: Axis) : LineBaseSeries(name, xData, yData, yData, xAxis, yAxis) {
  var stepped = false


  var showPoints = false

  companion object {
    const val pointCircleDiameter = 6
    /**
     * Integer division gives a radius of 3.
     */
    const val pointCircleRadius = pointCircleDiameter / 2
  }

  override fun paint(g: Graphics2D) {
    if (!isVisible) return

    setClip(g)
    g.color = this.color

    val xScale = bounds.width / xAxis.range.length()
    val yScale = bounds.height / yAxis.range.length()

    val previousStroke = g.stroke
    g.stroke = BasicStroke(ChartStyle.instance.lineSeriesThickness)

    g.translate(bounds.x, bounds.y)
    for (i in 1 until xData.size) {
      // A segment is drawn only when both of its rows have non-null x and y, so a null row breaks
      // the line.
      if (!xData.isNull(i) && !xData.isNull(i - 1) && !yData.isNull(i - 1) && !yData.isNull(i)) {
        if (!isOverlaps(xAxis.range, xData.getDouble(i - 1), xData.getDouble(i)) &&
            !isOverlaps(yAxis.range, yData.getDouble(i - 1), yData.getDouble(i))) continue

        val x1 = ((xData.getDouble(i - 1) - xAxis.range.start) * xScale).toInt()
        val x2 = ((xData.getDouble(i) - xAxis.range.start) * xScale).toInt()
        // Y is flipped so that larger values go up; range 0..100 over 200 px gives yScale 2, and
        // 25 maps to 150.
        val y1 = bounds.height - ((yData.getDouble(i - 1) - yAxis.range.start) * yScale).toInt()
        val y2 = bounds.height - ((yData.getDouble(i) - yAxis.range.start) * yScale).toInt()

        // Stepped mode holds the earlier value horizontally, then jumps vertically at the later x.
        if (stepped) {
          g.drawLine(x1, y1, x2, y1)
          g.drawLine(x2, y1, x2, y2)
        }
        else {
          g.drawLine(x1, y1, x2, y2)
        }
        if (showPoints) {
          // Each segment marks its start point, and an end point is marked only on the segment
          // that ends at the last row.
          g.fillOval(x1 - pointCircleRadius, y1 - pointCircleRadius, pointCircleDiameter, pointCircleDiameter)
          if (i == xData.size - 1)
            g.fillOval(x2 - pointCircleRadius, y2 - pointCircleRadius, pointCircleDiameter, pointCircleDiameter)
        }
      }
    }
    g.translate(-bounds.x, -bounds.y)
    g.stroke = previousStroke
    restoreClip(g)
  }
}
