/*
 * Draws one filled circle per row at its (x, y) position, with a diameter proportional to the size
 * column. The constructor scans the size column once to fix scale, and paint then maps each
 * in-range point into the component bounds.
 */
package com.intellij.bigdatatools.visualization.charts.core.series

import com.intellij.bigdatatools.visualization.charts.core.axes.Axis
import com.intellij.bigdatatools.visualization.charts.core.utils.length
import com.jetbrains.bigdatatools.common.data.dataframe.columns.Column
import java.awt.Graphics2D
import kotlin.math.max

class HeatmapSeries(name: String,
                    private val xData: Column<*>,
                    private val yData: Column<*>,
                    private val sizeData: Column<out Number>,
                    private val xAxis: Axis,
                    private val yAxis: Axis) : DataSeries(name) {
  var scale: Double

  override fun paint(g: Graphics2D) {
    if (!isVisible) return

    // Pixels per data unit along each axis.
    val xScale = bounds.width / xAxis.range.length()
    val yScale = bounds.height / yAxis.range.length()

    g.color = this.color

    g.translate(bounds.x, bounds.y)
    for (i in 0 until xData.size) {
      if (xAxis.range.contains(xData.getDouble(i)) && yAxis.range.contains(yData.getDouble(i))) {
        // scale maps the largest size to 40 px, and any smaller result is raised to 2 px; for
        // example, max 20 gives scale 2, so a value of 5 becomes 10 px.
        val size: Int = max(2, (sizeData.getDouble(i) * scale).toInt())
        g.fillOval(
          ((xData.getDouble(i) - xAxis.range.start) * xScale).toInt() - size / 2,
          bounds.height - ((yData.getDouble(i) - yAxis.range.start) * yScale).toInt() - size / 2,
          size,
          size
        )
      }
    }
    g.translate(-bounds.x, -bounds.y)
  }

  init {
    var min = Double.MAX_VALUE
    var max = -Double.MAX_VALUE

    for (i in 0 until sizeData.size) {
      val value = sizeData.getDouble(i)
      if (min > value) {
        min = value
      }
      if (max < value) {
        max = value
      }
    }
    // When no size is positive, scale is 0 and every circle is drawn at the 2 px minimum.
    scale = if (max > 0) 40 / max else 0.0

  }
}
