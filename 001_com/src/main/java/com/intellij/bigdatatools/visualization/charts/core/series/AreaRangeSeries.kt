/*
 * Fills the band between two numeric series over a shared x column and outlines both of its edges.
 * paint walks pairs of adjacent rows, turns each pair into a four-point polygon in plot
 * coordinates, fills it with a translucent copy of the series color and draws the two boundary
 * lines. The clip, origin and stroke of the Graphics2D are changed while painting and set back
 * before returning.
 */
package com.intellij.bigdatatools.visualization.charts.core.series

import com.intellij.bigdatatools.visualization.charts.core.axes.Axis
import com.intellij.bigdatatools.visualization.charts.core.utils.length
import com.jetbrains.bigdatatools.common.data.dataframe.columns.Column

import java.awt.BasicStroke
import java.awt.Color
import java.awt.Graphics2D
import java.awt.Polygon

class AreaRangeSeries(name: String,
                      val xData: Column<*>,
                      val yAData: Column<out Number>,
                      val yBData: Column<out Number>,
                      val xAxis: Axis,
                      val yAxis: Axis)
  : DataSeries(name) {

  override fun paint(g: Graphics2D) {
    if (!isVisible)
      return

    setClip(g)
    // Pixels per axis unit: a width of 200 over an axis range length of 10 gives xScale 20, so x =
    // 2.5 on an axis starting at 0 lands at pixel 50.
    val xScale = bounds.width / xAxis.range.length()
    val yScale = bounds.height / yAxis.range.length()

    val oldStroke = g.stroke
    g.stroke = BasicStroke(3F)

    // Coordinates below are relative to the plot origin, and y is flipped against bounds.height:
    // with height 100, yScale 2 and a y start of 0, a value of 10 maps to pixel 80.
    g.translate(bounds.x, bounds.y)
    for (i in 1 until xData.size)
      // A segment between rows i-1 and i needs both x values, and either its x span or its yA span
      // must overlap the visible axis range.
      if (!xData.isNull(i) && !xData.isNull(i - 1) && (isOverlaps(xAxis.range,
                                                                  xData.getDouble(i - 1),
                                                                  xData.getDouble(i)) ||
                                                       isOverlaps(yAxis.range,
                                                                  yAData.getDouble(i - 1),
                                                                  yAData.getDouble(i)))) {
        val x1 = ((xData.getDouble(i - 1) - xAxis.range.start.toDouble()) * xScale).toInt()
        val x2 = ((xData.getDouble(i) - xAxis.range.start.toDouble()) * xScale).toInt()
        // The points go down the left side (A then B at x1) and back along the right side (B then
        // A at x2), so the outline does not cross itself.
        val xPoints = intArrayOf(x1, x1, x2, x2)
        val yPoints = intArrayOf(
          bounds.height - ((yAData.getDouble(i - 1) - yAxis.range.start.toDouble()) * yScale).toInt(),
          bounds.height - ((yBData.getDouble(i - 1) - yAxis.range.start.toDouble()) * yScale).toInt(),
          bounds.height - ((yBData.getDouble(i) - yAxis.range.start.toDouble()) * yScale).toInt(),
          bounds.height - ((yAData.getDouble(i) - yAxis.range.start.toDouble()) * yScale).toInt())

        // The fill needs all four y values, but a missing one skips only the fill, and either edge
        // line can still be drawn.
        if (yAData.isNotNull(i) && yAData.isNotNull(i - 1) && yBData.isNotNull(i) && yBData.isNotNull(i - 1)) {
          val shape = Polygon(xPoints, yPoints, xPoints.size)
          g.color = Color(color.red, color.green, color.blue, 192)
          g.fill(shape)
        }

        g.color = color
        if (yAData.isNotNull(i) && yAData.isNotNull(i - 1))
          g.drawLine(x1, yPoints[0], x2, yPoints[3])
        if (yBData.isNotNull(i) && yBData.isNotNull(i - 1))
          g.drawLine(x1, yPoints[1], x2, yPoints[2])
      }
    // Undoing the translation before the stroke and clip are restored returns the shared graphics
    // object to its incoming state.
    g.translate(-bounds.x, -bounds.y)

    g.stroke = oldStroke
    restoreClip(g)
  }
}
