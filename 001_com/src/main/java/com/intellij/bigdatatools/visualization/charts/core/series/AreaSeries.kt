/*
 * Fills the region between a top and a bottom column as a single polygon in plot coordinates.
 * paint collects the top edge from left to right and the bottom edge from right to left into
 * shared point arrays, then fills them with a translucent copy of the series color. Clip, origin
 * and stroke are restored afterwards.
 */
package com.intellij.bigdatatools.visualization.charts.core.series

import com.intellij.bigdatatools.visualization.charts.core.axes.Axis
import com.intellij.bigdatatools.visualization.charts.core.style.ChartStyle
import com.intellij.bigdatatools.visualization.charts.core.utils.length
import com.jetbrains.bigdatatools.common.data.dataframe.columns.Column

import java.awt.BasicStroke
import java.awt.Color
import java.awt.Graphics2D

class AreaSeries(name: String,
                 xData: Column<*>,
                 private val yDataBottom: Column<out Number>,
                 yData: Column<out Number>,
                 private val yDataTop: Column<out Number>,
                 xAxis: Axis,
                 yAxis: Axis) : LineBaseSeries(name, xData, yData, yDataTop, xAxis, yAxis) {

  var type: Type = Type.Stacked

  enum class Type { Stacked, Stream, Expanded }

  override fun paint(g: Graphics2D) {
    if (!isVisible)
      return

    setClip(g)
    val xScale = bounds.width / xAxis.range.length()
    val yScale = bounds.height / yAxis.range.length()

    val oldStroke = g.stroke
    g.stroke = BasicStroke(ChartStyle.instance.lineSeriesThickness)

    g.translate(bounds.x, bounds.y)
    // Polygon outline: top edge left to right, then bottom edge right to left
    val xPoints = IntArray(xData.size * 2)
    val yPoints = IntArray(xData.size * 2)
    var nPoints = 0
    // Rows with a null x are skipped, so nPoints can end below the array size of 2 * xData.size. A
    // null top value falls back to the bottom value, and then to 0.
    for (i in 0 until xData.size) {
      if (!xData.isNull(i)) {
        val yValue = if (yDataTop.isNull(i))
          if (yDataBottom.isNull(i)) 0.0 else yDataBottom.getDouble(i)
        else yDataTop.getDouble(i)
        xPoints[nPoints] = ((xData.getDouble(i) - xAxis.range.start.toDouble()) * xScale).toInt()
        yPoints[nPoints] = bounds.height - ((yValue - yAxis.range.start.toDouble()) * yScale).toInt()
        nPoints++
      }
    }
    // This pass mirrors the first one: a null bottom value falls back to the top value and then to
    // 0, which collapses that row's edge to a single point.
    for (i in xData.size - 1 downTo 0) {
      if (!xData.isNull(i)) {
        val yValue = if (yDataBottom.isNull(i))
          if (yDataTop.isNull(i)) 0.0 else yDataTop.getDouble(i)
        else yDataBottom.getDouble(i)
        xPoints[nPoints] = ((xData.getDouble(i) - xAxis.range.start.toDouble()) * xScale).toInt()
        yPoints[nPoints] = bounds.height - ((yValue - yAxis.range.start.toDouble()) * yScale).toInt()
        nPoints++
      }
    }
    // A polygon needs three vertices. One usable row yields only two points, and two rows yield
    // four.
    if (nPoints >= 3) {
      g.color = Color(color.red, color.green, color.blue, 192)
      g.fillPolygon(xPoints, yPoints, nPoints)
    }
    g.translate(-bounds.x, -bounds.y)

    g.stroke = oldStroke
    restoreClip(g)
  }
}
