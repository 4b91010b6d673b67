/*
 * Shows a hover label for a bubble chart. On each mouse move it maps the pointer's x pixel into
 * data units, finds the first row of xData near that position, and builds text from each y column
 * paired with its size column. The chosen row is kept in labelPointIndex, so moving within the
 * same row only repositions the label. paint then draws optional crosshair lines through the
 * pointer, followed by the label. The Triple iterator at the end lets one loop walk the y, axis
 * and size lists together.
 */
package com.intellij.bigdatatools.visualization.charts.core.overlays

import com.intellij.bigdatatools.visualization.charts.core.axes.Axis
import com.intellij.bigdatatools.visualization.charts.core.labels.Label
import com.intellij.bigdatatools.visualization.charts.core.labels.SingleLabel
import com.intellij.bigdatatools.visualization.charts.core.style.ChartStyle
import com.intellij.bigdatatools.visualization.charts.core.utils.length
import com.jetbrains.bigdatatools.common.data.dataframe.columns.Column
import com.jetbrains.bigdatatools.common.data.dataframe.columns.RealType
import java.awt.Graphics2D
import java.awt.event.MouseEvent
import kotlin.math.abs

class BubbleSeriesOverlay(
  private val xData: Column<*>,
  private val yDatas: List<Column<*>>,
  private val sizeDatas: List<Column<out Number>>,
  private val xAxis: Axis,
  private val yAxes: List<Axis>,
) : PinpointOverlay() {
  /**
   * Pixel distance; dividing it by xScale turns it into a tolerance in data units.
   */
  private val threshold = 10
  override val label: Label = SingleLabel()

  override fun mouseMoved(e: MouseEvent): Boolean {
    if (!isMouseOver(e)) {
      showLabel = false
      labelPointIndex = -1
      return false
    }

    val xScale = bounds.width / xAxis.range.length()
    // Example: bounds.x 50, width 200 and range 0..20 give xScale 10 px per unit, so pointer x 150
    // maps to 10.0.
    val mouseX = xAxis.range.start.toDouble() + (e.point.x - bounds.x) / xScale

    // With the numbers above, 10 px becomes a tolerance of 1.0 data unit around each numeric x.
    val dataThresholdX = threshold / xScale
    for (i in 0 until xData.size) {
      // Non-numeric x is placed by row index, so row i matches when mouseX lies in (i - 0.5, i +
      // 0.5].
      if (xData.isNull(i) || (if (xData.isNumerical()) abs(xData.getDouble(i) - mouseX) > dataThresholdX
        else i - 0.5 >= mouseX || i + 0.5 < mouseX)
      ) continue
      // Same row as last time: only the label follows the pointer, and false is returned.
      if (labelPointIndex == i) {
        label.point = e.point
        return false
      }
      labelPointIndex = i
      var labelText = ""
      // The axes list is not used here, and iteration stops at the end of the shortest of the
      // three lists.
      for ((yData, _, sizeData) in Triple(yDatas, yAxes, sizeDatas)) {
        if (yData.isNull(i)) continue
        labelText += "\n${yData.name}: ${
          if (yData.type is RealType) formatter.format(yData.getDouble(i))
          else yData[i]
        } ${sizeData.name}: ${
          if (sizeData.isNull(i)) "null"
          else if (sizeData.type == RealType) formatter.format(sizeData.get(i))
          else sizeData.get(i)
        }"
      }
      // Every y value at this row is null, so the label is hidden and its previous visibility is
      // returned.
      if (labelText.isEmpty()) {
        return showLabel.also { showLabel = false }
      }
      (label as SingleLabel).apply {
        text =
          xData.name + ": " + xData[i] + "\n " + labelText

        point = e.point
      }
      showLabel = true
      return true
    }
    // No row matched: returns whether a label was visible before hiding it.
    return showLabel.also {
      showLabel = false
      labelPointIndex = -1
    }
  }

  override fun paint(g: Graphics2D) {
    if (!showLabel) return

    if (showPerpendiculars) {

      g.color = ChartStyle.instance.gridColor

      g.drawLine(bounds.x, label.point.y, bounds.x + bounds.width, label.point.y)
      g.drawLine(label.point.x, bounds.y, label.point.x, bounds.y + bounds.height)
    }

    drawLabel(g, label)
  }
}

// Walks the three iterables side by side, stopping at the end of the shortest one.
operator fun <A, B, C> Triple<Iterable<A>, Iterable<B>, Iterable<C>>.iterator(): Iterator<Triple<A, B, C>> {
  val aIterator = first.iterator()
  val bIterator = second.iterator()
  val cIterator = third.iterator()
  return object : Iterator<Triple<A, B, C>> {
    override fun next() = Triple(aIterator.next(), bIterator.next(), cIterator.next())
    override fun hasNext() = aIterator.hasNext() && bIterator.hasNext() && cIterator.hasNext()
  }
}
