/*
 * Plots one filled circle per row at its (x, y) position, sized by a third numeric column. Rows
 * with a null x or y, or with a point outside either axis range, are skipped entirely.
 */
package com.intellij.bigdatatools.visualization.charts.core.series

import com.intellij.bigdatatools.visualization.charts.core.axes.Axis
import com.intellij.bigdatatools.visualization.charts.core.utils.length
import com.jetbrains.bigdatatools.common.data.dataframe.columns.Column

import java.awt.Graphics2D

import kotlin.math.max

class BubbleSeries(name: String,
                   xData: Column<*>,
                   yData: Column<out Number>,
                   private val sizeData: Column<out Number>,
                   xAxis: Axis,
                   yAxis: Axis)
  : LineBaseSeries(name, xData, yData, yData, xAxis, yAxis) {

  /**
   * Pixels per size unit: a size range length of 20 gives 2.0, and a range shorter than 0.1 uses a
   * fixed 3.0.
   */
  var scale: Double = if (sizeData.range.length() < 0.1) 3.0 else 40 / sizeData.range.length()

  override fun paint(g: Graphics2D) {
    if (!isVisible)
      return
    val xScale = bounds.width / xAxis.range.length()
    val yScale = bounds.height / yAxis.range.length()

    g.color = color
    g.translate(bounds.x, bounds.y)
    for (i in 0 until xData.size)
      if (!xData.isNull(i) && !yData.isNull(i) && xAxis.range.contains(xData.getDouble(i)) &&
          yAxis.range.contains(yData.getDouble(i))) {
        // The diameter is at least 7 pixels, even for a null size. A size of 10 with scale 2.0
        // gives 25, and subtracting size / 2 centers the circle on the point.
        val size = max(2, if (sizeData.isNull(i)) 0 else (sizeData.getDouble(i) * scale).toInt()) + 5

        g.fillOval(((xData.getDouble(i) - xAxis.range.start.toDouble()) * xScale).toInt() - size / 2,
                   bounds.height - ((yData.getDouble(i) - yAxis.range.start.toDouble()) * yScale).toInt() - size / 2,
                   size, size)
      }
    g.translate(-bounds.x, -bounds.y)
  }
}
