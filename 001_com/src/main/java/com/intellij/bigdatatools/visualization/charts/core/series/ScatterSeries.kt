/*
 * Plots one circle for each (x, y) pair, mapping values linearly from each axis range into bounds.
 * When y is an array column, each x row pairs with every number in that row's y list; when x is an
 * array column, the roles swap. Otherwise rows pair one to one, and rows with nulls or values
 * outside either range are skipped. Drawing happens in coordinates translated to the bounds
 * origin, and the translation is undone at the end.
 */
package com.intellij.bigdatatools.visualization.charts.core.series

import com.intellij.bigdatatools.visualization.charts.core.axes.Axis
import com.intellij.bigdatatools.visualization.charts.core.utils.length
import com.jetbrains.bigdatatools.common.data.dataframe.columns.ArrayColumn
import com.jetbrains.bigdatatools.common.data.dataframe.columns.Column
import java.awt.Color
import java.awt.Graphics2D
import java.awt.RenderingHints

class ScatterSeries(name: String, val xData: Column<*>, val yData: Column<out Any>, val xAxis: Axis, val yAxis: Axis) : DataSeries(name) {
  override fun paint(g: Graphics2D) {
    if (!isVisible)
      return
    // Pixels per data unit; for example, width 400 over a range of length 200 gives 2, so the
    // value 50 with range start 0 lands at x = 100.
    val xScale = bounds.width / xAxis.range.length()
    val yScale = bounds.height / yAxis.range.length()
    val darkerColor = color.darker()
    g.translate(bounds.x, bounds.y)
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
    if (yData.type.isArray) {
      yData as ArrayColumn<Number>
      val xDataSize = xData.size
      for (i in 0 until xDataSize) {
        if (xData.isNull(i) || xData.getDouble(i) !in xAxis.range || yData[i] == null) continue
        val x = ((xData.getDouble(i) - xAxis.range.start.toDouble()) * xScale).toInt()
        val yDataISize = (yData[i] as List<*>).size
        for (j in 0 until yDataISize) {
          if (yData.hasDoubleValue(i, j)) {
            // Screen y grows downward, so the value is subtracted from the height: the range start
            // falls on the bottom edge.
            val y = bounds.height - ((yData.getDoubleValue(i, j) - yAxis.range.start.toDouble()) * yScale).toInt()
            drawCircle(g, darkerColor, x, y)
          }
        }
      }
    }
    else if (xData.type.isArray) {
      xData as ArrayColumn<Number>
      val yDataSize = yData.size
      for (i in 0 until yDataSize) {
        if (yData.isNull(i) || yData.getDouble(i) !in yAxis.range || xData[i] == null) continue
        val y = bounds.height - ((yData.getDouble(i) - yAxis.range.start.toDouble()) * yScale).toInt()
        val xDataISize = (xData[i] as List<*>).size
        for (j in 0 until xDataISize) {
          if (xData.hasDoubleValue(i, j)) {
            val x = ((xData.getDoubleValue(i, j) - xAxis.range.start.toDouble()) * xScale).toInt()
            drawCircle(g, darkerColor, x, y)
          }
        }
      }
    }
    else {
      val xDataSize = xData.size
      for (i in 0 until xDataSize) {
        if (xData.isNull(i) || yData.isNull(i) || xData.getDouble(i) !in xAxis.range || yData.getDouble(i) !in yAxis.range)
          continue
        val x = ((xData.getDouble(i) - xAxis.range.start.toDouble()) * xScale).toInt()
        val y = bounds.height - ((yData.getDouble(i) - yAxis.range.start.toDouble()) * yScale).toInt()
        drawCircle(g, darkerColor, x, y)
      }
    }
    g.translate(-bounds.x, -bounds.y)
  }

  /**
   * Draws an 8-pixel circle centered on (x, y), filled with the series color and outlined with the
   * darker shade.
   */
  private fun drawCircle(g: Graphics2D, darkerColor: Color, x: Int, y: Int) {
    g.color = color
    g.fillOval(x - 4, y - 4, 8, 8)
    g.color = darkerColor
    g.drawOval(x - 4, y - 4, 8, 8)
  }
}
