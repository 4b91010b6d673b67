/*
 * Paints a series as bars. Each pair of consecutive rows spans one bar from the earlier to the
 * later category value, and the bar's height comes from the earlier row's value. paint clips to
 * the component, delegates to paintColumns and then restores the clip.
 */
package com.intellij.bigdatatools.visualization.charts.core.series

import com.intellij.bigdatatools.visualization.charts.core.axes.Axis
import com.intellij.bigdatatools.visualization.charts.core.utils.length
import com.jetbrains.bigdatatools.common.data.dataframe.columns.Column
import java.awt.Color
import java.awt.Graphics2D

class HistogramSeries(name: String,
                      val categoriesColumn: Column<out Number>,
                      val valuesColumn: Column<out Number>,
                      val categoriesAxis: Axis,
                      val yAxis: Axis,
                      var orientation: Orientation = Orientation.ROWS) : DataSeries(name) {

  enum class Orientation {
    ROWS,
    COLUMNS
  }

  private fun paintColumns(g: Graphics2D) {
    val xData = categoriesColumn
    val yData = valuesColumn

    val xAxis = categoriesAxis


    val xScale = bounds.width / xAxis.range.length()
    val yScale = bounds.height / yAxis.range.length()

    g.translate(bounds.x, bounds.y)

    // Pixel offset of data value 0 from the bottom edge, so bars grow up or down from there; range
    // -5..5 over 100 px gives yScale 10 and axisShift -50, putting the baseline 50 px down.
    val axisShift = (yAxis.range.start * yScale).toInt()

    for (i in 1 until xData.size) {
      if (!xData.isNull(i) && !xData.isNull(i - 1) && !yData.isNull(i - 1) && !yData.isNull(i)) {
        // A pair is skipped only when neither its category span nor its value span touches its
        // axis range.
        if (!isOverlaps(xAxis.range, xData.getDouble(i - 1), xData.getDouble(i)) &&
            !isOverlaps(yAxis.range, yData.getDouble(i - 1), yData.getDouble(i))) continue

        val x1 = ((xData.getDouble(i - 1) - xAxis.range.start) * xScale).toInt()
        val x2 = ((xData.getDouble(i) - xAxis.range.start) * xScale).toInt()

        val height = ((if (yData.isNull(i - 1)) 0.0 else yData.getDouble(i - 1)) * yScale).toInt()
        var y = 0


        var h = height
        // Negative bars keep their top at the baseline and extend downward, while positive bars
        // have their top h pixels above it.
        if (h < 0) {
          h = -h
        }
        else {
          y = h
        }

        g.color = this.color
        g.fillRect(x1,
                   bounds.height - y + axisShift,
                   x2 - x1,
                   h)
        g.color = Color.GRAY
        g.drawRect(x1,
                   bounds.height - y + axisShift,
                   x2 - x1,
                   h)
      }
    }

    g.translate(-bounds.x, -bounds.y)
  }

  override fun paint(g: Graphics2D) {
    if (!isVisible) return

    setClip(g)

    paintColumns(g)

    restoreClip(g)
  }
}
