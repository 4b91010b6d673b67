/*
 * Draws a numeric chart axis whose value range comes from one column, from several columns, or
 * from every double value in an array column. On each paint, `paintTicksAndMarks` first sizes
 * `maxLabelsCount` from the axis length and the widest or tallest label. It then steps evenly from
 * `range.start`, drawing a tick and a two-decimal label at each step. The per-side lambdas turn a
 * pixel offset along the axis into tick lines and label anchor points inside `bounds`, and
 * `paintTicksFun` and `getMarksPositionFun` are the hooks used to call them.
 */
package com.intellij.bigdatatools.visualization.charts.core.axes

import com.intellij.bigdatatools.visualization.charts.core.ChartComponent
import com.intellij.bigdatatools.visualization.charts.core.style.ChartStyle
import com.intellij.bigdatatools.visualization.charts.core.titles.AxisTitle
import com.intellij.bigdatatools.visualization.charts.core.utils.StringMeasurement
import com.intellij.bigdatatools.visualization.charts.core.utils.length
import com.jetbrains.bigdatatools.common.data.dataframe.columns.ArrayColumn
import com.jetbrains.bigdatatools.common.data.dataframe.columns.Column
import java.awt.Dimension
import java.awt.Graphics2D
import java.awt.Point
import kotlin.math.max
import kotlin.math.min

open class NumericAxis : Axis {
  /**
   * Number of equal intervals on the axis, so one more tick than this is drawn; it is recomputed
   * on every paint.
   */
  var maxLabelsCount = 0

  constructor(position: ChartComponent.Position, column: Column<*>, title: AxisTitle? = null) : super(position, column.range, title) {
    init()
  }

  /**
   * The range spans the smallest start and the largest end over all the given columns.
   */
  constructor(position: ChartComponent.Position, columns: List<Column<*>>, title: AxisTitle? = null) : super(position, getRange(columns),
                                                                                                             title) {
    init()
  }

  constructor(position: ChartComponent.Position, column: ArrayColumn<*>, title: AxisTitle? = null) : super(position, getRange(column),
                                                                                                           title) {
    init()
  }


  override val isCategories: Boolean
    get() = false


  override val paintTicksLeft: (g: Graphics2D, intPos: Int) -> Unit = { g, intPos ->
    g.drawLine(bounds.x + bounds.width, bounds.y + intPos, bounds.x + bounds.width - ChartStyle.instance.axisTickSize, bounds.y + intPos)
  }

  /**
   * Right-aligns the label against the tick by subtracting its width, and lowers the baseline by
   * half the text height so the label sits roughly centred on the tick.
   */
  override val getMarksLeftPosition: (g: Graphics2D, intPos: Int, valueSize: Dimension) -> Point? = { g, intPos, valueSize ->
    Point(bounds.x + bounds.width - ChartStyle.instance.axisTickSize - ChartStyle.instance.axisTextOffset - valueSize.width,
          bounds.y + bounds.height - intPos + valueSize.height / 2)
  }

  override val paintTicksRight: (g: Graphics2D, intPos: Int) -> Unit = { g, intPos ->
    g.drawLine(bounds.x, bounds.y + bounds.height - intPos, bounds.x + ChartStyle.instance.axisTickSize,
               bounds.y + bounds.height - intPos)
  }
  override val getMarksRightPosition: (g: Graphics2D, intPos: Int, valueSize: Dimension) -> Point? = { g, intPos, valueSize ->
    Point(bounds.x + ChartStyle.instance.axisTickSize + ChartStyle.instance.axisTextOffset + 0,
          bounds.y + bounds.height - intPos + valueSize.height / 2)
  }

  override val paintTicksTop: (g: Graphics2D, intPos: Int) -> Unit = { g, intPos ->
    g.drawLine(intPos + bounds.x, bounds.y + bounds.height, intPos + bounds.x, bounds.y + bounds.height - ChartStyle.instance.axisTickSize)
  }
  override val getMarksTopPosition: (g: Graphics2D, intPos: Int, valueSize: Dimension) -> Point? = { g, intPos, valueSize ->
    Point(intPos + bounds.x - valueSize.width / 2,
          bounds.y + bounds.height - ChartStyle.instance.axisTickSize - ChartStyle.instance.axisTextOffset)
  }
  override val paintTicksBottom: (g: Graphics2D, intPos: Int) -> Unit = { g, intPos ->
    g.drawLine(intPos + bounds.x, bounds.y, intPos + bounds.x, bounds.y + ChartStyle.instance.axisTickSize)
  }
  /**
   * Java2D draws text at its baseline, so one line height is added to place the label below the
   * tick rather than over it.
   */
  override val getMarksBottomPosition: (g: Graphics2D, intPos: Int, valueSize: Dimension) -> Point? = { g, intPos, valueSize ->
    val referenceHeight = StringMeasurement.getStringHeight(g)
    Point(intPos + bounds.x - valueSize.width / 2,
          bounds.y + ChartStyle.instance.axisTickSize + ChartStyle.instance.axisTextOffset + referenceHeight)
  }

  /**
   * Keeps labels at least three text extents apart, capped by the style's tick count. For example,
   * height 300 and text height 20 give 300 / 60 = 5 intervals. Very short axes still get one
   * interval.
   */
  private fun correctMaximumLabels(g: Graphics2D) {
    val lineMetrics = getMaxLabelMetrics(g)
    val (axisSize, textSize) = if (position == ChartComponent.Position.RIGHT || position == ChartComponent.Position.LEFT) {
      bounds.height to lineMetrics.height
    }
    else {
      bounds.width to lineMetrics.width
    }

    maxLabelsCount = minOf(ChartStyle.instance.axisTickCount, max(1.0, axisSize / (3.0 * textSize)).toInt())
  }


  override fun paintTicksAndMarks(g: Graphics2D) {
    // Font and colour are changed on a copy, so the caller's Graphics2D keeps its state; the copy
    // is disposed in `finally`.
    val g2d: Graphics2D = g.create() as Graphics2D
    try {
      g2d.font = ChartStyle.instance.axisFont

      correctMaximumLabels(g2d)


      val interval = range.length()
      val scale = if (isVertical) bounds.height / interval else bounds.width / interval
      // Pixel spacing between ticks, while `increment` is the matching step in data units.
      val delta: Double = if (isVertical) (bounds.height.toDouble() / maxLabelsCount) else (bounds.width.toDouble() / maxLabelsCount)
      var pos = range.start
      val increment = interval / maxLabelsCount

      // The loop is inclusive, so both the start and the end of the range get a tick.
      for (i in 0..maxLabelsCount) {
        g2d.color = ChartStyle.instance.axisColor

        // The last tick is pinned to the full axis length, because `i * delta` truncated to Int
        // can fall a pixel short.
        val x = if (i == maxLabelsCount) {
          if (isVertical) bounds.height else bounds.width
        }
        else {
          (i * delta).toInt()
        }

        paintTicksFun.invoke(g2d, x)


        g2d.color = ChartStyle.instance.axisFontColor
        val value = String.format("%.2f", pos)
        val valueSize = StringMeasurement.getStringBounds(g2d, value)
        // The label offset is recomputed from the data value rather than reusing the tick offset.
        var intPos = ((pos - range.start) * scale).toInt()


        // Shift the first and last labels inwards so they stay within the axis bounds
        if (i == 0) {
          intPos += if (isVertical) valueSize.height / 2 else valueSize.width / 2

        }
        else if (i == maxLabelsCount) {
          intPos -= if (isVertical) valueSize.height / 2 else valueSize.width / 2
        }

        val point = getMarksPositionFun.invoke(g2d, intPos, valueSize)

        // A null anchor skips the label, but its tick has already been drawn.
        if (point != null)
          g2d.drawString(value, point.x, point.y)

        pos += increment
      }
    }
    finally {
      g2d.dispose()
    }
  }

  companion object {

    /**
     * Each column's range ends must be Numbers, or the cast throws. An empty list returns the
     * reversed sentinel range MAX_VALUE..-MAX_VALUE.
     */
    fun getRange(columns: List<Column<*>>): ClosedRange<Double> {
      var start = Double.MAX_VALUE
      var end = -Double.MAX_VALUE
      for (column in columns) {
        val columnRange = column.range
        start = min((columnRange.start as Number).toDouble(), start)
        end = max((columnRange.endInclusive as Number).toDouble(), end)
      }
      return start..end
    }

    /**
     * Null rows and cells without a double value are skipped. If no value is found, the reversed
     * sentinel range is returned.
     */
    fun getRange(column: ArrayColumn<*>): ClosedRange<Double> {
      var start = Double.MAX_VALUE
      var end = -Double.MAX_VALUE

      for (i in 0 until column.size) {
        val item = column[i]
        if (item != null) {
          for (j in item.indices) {
            if (column.hasDoubleValue(i, j)) {
              val value = column.getDoubleValue(i, j)
              start = min(start, value)
              end = max(end, value)
            }
          }
        }
      }
      return start..end
    }
  }
}
