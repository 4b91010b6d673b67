/*
 * Draws a chart axis whose slots are the row indices of a data column, spanning 0 to the column
 * size with one slot per row. Label metrics come from a sample of the column's strings. Painting
 * maps each visible index to a pixel slot, may shrink the font so labels fit, draws a tick at each
 * slot start and a centred label, and skips labels that would overlap the last one drawn. The base
 * Axis supplies paintTicksFun and getMarksPositionFun, which resolve to the side-specific lambdas
 * below. The trailing init block calls init() after all the overriding properties above have been
 * assigned.
 */
package com.intellij.bigdatatools.visualization.charts.core.axes

import com.intellij.bigdatatools.visualization.charts.core.ChartComponent
import com.intellij.bigdatatools.visualization.charts.core.style.ChartStyle
import com.intellij.bigdatatools.visualization.charts.core.titles.AxisTitle
import com.intellij.bigdatatools.visualization.charts.core.utils.length
import com.intellij.bigdatatools.visualization.charts.core.utils.StringMeasurement
import com.intellij.bigdatatools.visualization.charts.style.ChartsConfig
import com.jetbrains.bigdatatools.common.data.dataframe.columns.Column
import java.awt.Dimension
import java.awt.Graphics2D
import java.awt.Point

class CategoriesAxis(position: ChartComponent.Position,
                     private val column: Column<*>,
                     title: AxisTitle? = null) : Axis(position, 0.0..column.size.toDouble(), title) {

  override val clipBounds = false
  override val isCategories = true

  /**
   * For non-numeric columns this samples about ten rows and measures the longest string, cut to 20
   * characters; for example, size 95 gives step 9, so indices 0, 9, …, 90 are checked. Numeric
   * columns use the base measurement.
   */
  override fun getMaxLabelMetrics(g: Graphics2D): Dimension {
    g.font = ChartStyle.instance.axisFont

    if (!column.isNumerical()) {
      var longestString = ""
      var longestStringLength = 0

      for (i in 0 until column.size step Math.max(column.size / 10, 1)) {
        if (longestStringLength < column[i].toString().length) {
          longestStringLength = column[i].toString().length
          longestString = column[i].toString()
        }
      }

      val maxLengh = 20
      if (longestString.length > maxLengh)
        longestString = longestString.substring(0, maxLengh)

      return StringMeasurement.getStringBounds(g, longestString)
    }
    else {
      return super.getMaxLabelMetrics(g)
    }
  }

  override fun paintTicksAndMarks(g: Graphics2D) {
    // Pixels per category slot; for example, a width of 400 over range 0..20 gives 20.
    val scale = (if (isVertical) bounds.height else bounds.width) / range.length()

    g.font = ChartStyle.instance.axisFont
    // Visible indices, clipped to the column; for example, range 2.5..7.2 gives 2 until 8.
    val intRange = (Math.max(range.start.toInt(), 0) until Math.min(Math.ceil(range.endInclusive).toInt(), column.size))

    if (ChartsConfig.instance.getSettings().axesTextScale) {
      // Largest amount by which any label's width, or the font height on a vertical axis, exceeds
      // one slot.
      val maxOverlap = intRange.fold(0) { res, it ->
        val value = if (column.isNotNull(it)) column[it].toString() else "null"
        val textSize = if (isVertical) StringMeasurement.getStringHeight(g) else StringMeasurement.getStringWidth(g, value)

        Math.max(res, textSize - scale.toInt())
      }

      if (maxOverlap > 0) {
        // Divides the font size by 1 + overlap/scale, but never goes below the configured minimum;
        // for example, size 12, overlap 10 and scale 20 give 8.
        val fontSize = Math.max(ChartsConfig.instance.getSettings().axesTextMinSize,
                                ChartStyle.instance.axisFont.size / (1f + maxOverlap.toFloat() / scale.toInt()))
        g.font = ChartStyle.instance.axisFont.deriveFont(fontSize.toFloat())
      }
    }

    // lastEnd holds the far edge of the last drawn label; a vertical axis grows upward, so it
    // starts at the largest value.
    var lastEnd: Int = if (isVertical) Int.MAX_VALUE else Int.MIN_VALUE
    var finalStartPos = 0
    var finalEndPos = 0
    intRange.forEach {
      if (isVertical) {
        // Screen y falls as the index grows, so index 0 sits at the bottom edge.
        finalStartPos = (bounds.y + bounds.height - (-range.start + it) * scale).toInt()
        finalEndPos = finalStartPos - scale.toInt()
      }
      else {
        finalStartPos = (bounds.x + (-range.start + it) * scale).toInt()
        finalEndPos = finalStartPos + scale.toInt()
      }

      g.color = ChartStyle.instance.axisColor

      paintTicksFun(g, finalStartPos)

      val value = if (column.isNotNull(it)) column[it].toString() else "null"
      val valueSize = StringMeasurement.getStringBounds(g, value)
      getMarksPositionFun(g, (finalEndPos + finalStartPos) / 2, valueSize)?.let { valuePosition ->
        if (isVertical) {
          // Draws only if this label's baseline is not below the top of the previous drawn label;
          // otherwise the label is skipped to avoid overlap.
          if (lastEnd >= valuePosition.y) {
            lastEnd = (finalEndPos + finalStartPos) / 2 - valueSize.height / 2
            g.color = ChartStyle.instance.axisFontColor
            g.drawString(value, valuePosition.x, valuePosition.y)
          }
        }
        else {
          // Draws only if this label starts at or after the previous label's right edge.
          if (lastEnd <= valuePosition.x) {
            lastEnd = (finalEndPos + finalStartPos) / 2 + valueSize.width / 2
            g.color = ChartStyle.instance.axisFontColor
            g.drawString(value, valuePosition.x, valuePosition.y)
          }
        }
      }
    }

    g.color = ChartStyle.instance.axisColor
    // Closing tick at the far end of the last visible slot.
    paintTicksFun(g, finalEndPos)
  }

  /**
   * Ticks outside the axis bounds are not drawn, since slots at partial range ends can fall
   * off-screen.
   */
  override val paintTicksLeft = { g: Graphics2D, intPos: Int ->
    if (intPos >= bounds.y && intPos <= bounds.y + bounds.height) {
      g.drawLine(bounds.x + bounds.width,
                 intPos,
                 bounds.x + bounds.width - ChartStyle.instance.axisCategoriesTickSize,
                 intPos)
    }
  }

  /**
   * Left labels are right-aligned against the text offset, with the baseline half a label height
   * below the slot centre.
   */
  override val getMarksLeftPosition = { _: Graphics2D, intPos: Int, valueSize: Dimension ->
    if (intPos + valueSize.height >= bounds.y && intPos <= bounds.y + bounds.height) {
      Point(bounds.x + bounds.width - ChartStyle.instance.axisTextOffset - valueSize.width,
            intPos + valueSize.height / 2)
    }
    else {
      null
    }
  }

  override val paintTicksRight = { g: Graphics2D, intPos: Int ->
    if (intPos >= bounds.y && intPos <= bounds.y + bounds.height) {
      g.drawLine(bounds.x,
                 intPos,
                 bounds.x + ChartStyle.instance.axisCategoriesTickSize,
                 intPos)
    }
  }

  override val getMarksRightPosition = { g: Graphics2D, intPos: Int, valueSize: Dimension ->
    if (intPos >= bounds.y && intPos <= bounds.y + bounds.height) {
      Point(bounds.x + ChartStyle.instance.axisTextOffset,
            intPos + valueSize.height / 2)
    }
    else {
      null
    }
  }

  override val paintTicksBottom = { g: Graphics2D, intPos: Int ->
    if (intPos >= bounds.x && intPos <= bounds.x + bounds.width)
      g.drawLine(intPos,
                 bounds.y,
                 intPos,
                 bounds.y + ChartStyle.instance.axisCategoriesTickSize)
  }

  /**
   * Labels sit near the bottom of the bounds, just inside the tick length plus text offset.
   */
  override val getMarksTopPosition = { _: Graphics2D, intPos: Int, valueSize: Dimension ->
    if (intPos >= bounds.x && intPos <= bounds.x + bounds.width) {
      Point(intPos - valueSize.width / 2,
            bounds.y + bounds.height - ChartStyle.instance.axisCategoriesTickSize + ChartStyle.instance.axisTextOffset)
    }
    else null

  }

  override val paintTicksTop = { g: Graphics2D, intPos: Int ->
    if (intPos >= bounds.x && intPos <= bounds.x + bounds.width)
      g.drawLine(intPos,
                 bounds.y + bounds.height,
                 intPos,
                 bounds.y + bounds.height - ChartStyle.instance.axisCategoriesTickSize)
  }

  override val getMarksBottomPosition = { g: Graphics2D, intPos: Int, valueSize: Dimension ->
    if (intPos >= bounds.x && intPos <= bounds.x + bounds.width) {
      // The baseline is one font height below the top of the bounds, so the text hangs under the
      // ticks.
      val referenceHeight = StringMeasurement.getStringHeight(g)
      Point(intPos - valueSize.width / 2,
            bounds.y + referenceHeight + ChartStyle.instance.axisTextOffset)
    }
    else null
  }

  init {
    init()
  }
}
