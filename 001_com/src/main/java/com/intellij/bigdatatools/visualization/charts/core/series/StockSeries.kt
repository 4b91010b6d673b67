/*
 * Paints one open/high/low/close mark for each category whose x lies in the x-axis range. Each
 * mark has a body between open and close, filled when open exceeds close and outlined otherwise,
 * or a horizontal tick when only one of the two exists, plus vertical wicks to high and low.
 * Values map to pixels through the axis scales, with y flipped because pixel y grows downward. The
 * clip, stroke and translation are set first and undone in reverse order at the end.
 */
package com.intellij.bigdatatools.visualization.charts.core.series

import com.intellij.bigdatatools.visualization.charts.core.axes.Axis
import com.intellij.bigdatatools.visualization.charts.core.style.ChartStyle
import com.intellij.bigdatatools.visualization.charts.core.utils.length
import com.intellij.ui.scale.JBUIScale
import com.jetbrains.bigdatatools.common.data.dataframe.columns.Column
import java.awt.BasicStroke
import java.awt.Graphics2D
import kotlin.math.max
import kotlin.math.min

class StockSeries(name: String,
                               val categories: Column<*>,
                               val openValues: Column<out Number?>? = null,
                               val closeValues: Column<out Number?>? = null,
                               val highValues: Column<out Number?>? = null,
                               val lowValues: Column<out Number?>? = null,
                               val xAxis: Axis,
                               val yAxis: Axis) : DataSeries(name) {
  override fun paint(g: Graphics2D) {

    if (!isVisible) return

    setClip(g)

    // Pixels per axis unit, e.g. a width of 300 over an x range of length 10 gives 30.
    val xScale = bounds.width.toDouble() / xAxis.range.length()
    val yScale = bounds.height.toDouble() / yAxis.range.length()

    val prevStroke = g.stroke
    g.stroke = BasicStroke(max(1f, JBUIScale.scale(2f)))

    g.translate(bounds.x, bounds.y)
    g.color = this.color

    //Draw bars
    for (i in 0 until categories.size) {
      // Null or out-of-range categories are skipped, so no mark is placed outside the axis range.
      if (categories.isNull(i) || categories.getDouble(i) !in xAxis.range) continue

      val valueX = ((categories.getDouble(i) - xAxis.range.start) * xScale).toInt()

      // The body spans a third of a unit on each side: with xScale 30 and valueX 120, x is 110, x2
      // is 130 and width is 20.
      val x = valueX - xScale.toInt() / 3
      val x2 = valueX + xScale.toInt() / 3
      val width = x2 - x

      val open = openValues?.takeIf { !it.isNull(i) }?.getDouble(i)
      val close = closeValues?.takeIf { !it.isNull(i) }?.getDouble(i)
      if (open != null && close != null) {
        if (open > close)
          // The top edge is open, the larger value here, and the height is at least one pixel so a
          // tiny difference still shows.
          g.fillRect(x, bounds.height - ((open - yAxis.range.start) * yScale).toInt(), width, kotlin.math.max(1, ((open - close) * yScale).toInt()))
        else
          g.drawRect(x, bounds.height - ((close - yAxis.range.start) * yScale).toInt(), width, kotlin.math.max(1, ((close - open) * yScale).toInt()))
      }
      else if (open != null) {
        val y = bounds.height - ((open - yAxis.range.start) * yScale).toInt()
        g.drawLine(x, y, x2, y)
      }
      else if (close != null) {
        val y = bounds.height - ((close - yAxis.range.start) * yScale).toInt()
        g.drawLine(x, y, x2, y)
      }

      val high = highValues?.takeIf { !it.isNull(i) }?.getDouble(i)
      val low = lowValues?.takeIf { !it.isNull(i) }?.getDouble(i)

      if (high != null) {
        // The wick runs down from high to the top of the body, or to the lone open or close, or to
        // low when neither exists.
        val upValue = if (open != null && close != null) max(open, close) else open ?: close ?: low

        // With nothing to connect high to, it is marked by a scatter-sized dot.
        if (upValue == null)
          g.fillOval(valueX,
                     bounds.height - ((high - yAxis.range.start) * yScale).toInt(),
                     ChartStyle.instance.scatterPointSize,
                     ChartStyle.instance.scatterPointSize)
        else g.drawLine(valueX, bounds.height - ((high - yAxis.range.start) * yScale).toInt(),
                        valueX, bounds.height - ((upValue - yAxis.range.start) * yScale).toInt())
      }
      if (low != null) {
        // This mirrors the high wick, running up from low to the body's bottom, the lone value, or
        // high.
        val downValue = if (open != null && close != null) min(open, close) else open ?: close ?: high

        if (downValue == null)
          g.fillOval(valueX,
                     bounds.height - ((low - yAxis.range.start) * yScale).toInt(),
                     ChartStyle.instance.scatterPointSize,
                     ChartStyle.instance.scatterPointSize)
        else g.drawLine(valueX, bounds.height - ((low - yAxis.range.start) * yScale).toInt(),
                        valueX, bounds.height - ((downValue - yAxis.range.start) * yScale).toInt())
      }
    }

    // Reverses the translation before the stroke and clip are restored.
    g.translate(-bounds.x, -bounds.y)

    g.stroke = prevStroke

    restoreClip(g)
  }
}
