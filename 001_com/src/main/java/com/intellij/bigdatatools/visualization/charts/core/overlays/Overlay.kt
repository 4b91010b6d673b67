/*
 * Base for chart overlays that react to the mouse. Subclasses override mouseMoved, whose true
 * result asks for a repaint, and share showLabel plus a search from a pixel x to a data row.
 */
package com.intellij.bigdatatools.visualization.charts.core.overlays

import com.intellij.bigdatatools.visualization.charts.core.ChartComponent
import com.intellij.bigdatatools.visualization.charts.core.axes.Axis
import com.intellij.bigdatatools.visualization.charts.core.utils.length
import com.jetbrains.bigdatatools.common.data.dataframe.columns.Column
import java.awt.event.MouseEvent
import kotlin.math.abs

abstract class Overlay : ChartComponent() {
  companion object {
    private const val threshold: Int = 10
  }

  var showLabel = false
  
  open fun mouseMoved(e: MouseEvent): Boolean = false
  open fun mouseDragged(e: MouseEvent) {}
  /** The mouse left the chart: the label hides. */
  open fun mouseExited() {
    showLabel = false
  }
  protected fun isMouseOver(e: MouseEvent): Boolean = bounds.contains(e.point)

  /**
   * Converts pixel x to data x with the axis range and bounds width. It returns the first non-null
   * row within 10 pixels for numeric x, or the row whose unit band holds the cursor for
   * categorical x. If none matches it returns -1. The scan is linear, so an earlier hit wins over
   * a nearer later row.
   */
  protected fun getIndexClosestToMouse(xAxis: Axis, xData: Column<*>, x: Int): Int {

    val xScale = bounds.width / xAxis.range.length()
    val mouseX = xAxis.range.start.toDouble() + (x - bounds.x) / xScale

    val dataThresholdX = threshold / xScale

    for (i in 0..<xData.size) {
      if (xData.isNull(i)) {
        continue
      }

      val compareResult = if (xData.isNumerical()){
        val deltaX = abs(xData.getDouble(i) - mouseX)
        deltaX <= dataThresholdX
      }
      else{
        i - 0.5 < mouseX && i + 0.5 >= mouseX
      }

      if (compareResult) {
        return i
      }
    }

    return -1
  }
}
