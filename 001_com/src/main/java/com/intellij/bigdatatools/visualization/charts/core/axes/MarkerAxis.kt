/*
 * Draws a category axis whose positions are the row indices of one column, so the value range runs
 * from 0 to the column size minus one and each row gets its own tick. Four sides each get a
 * tick-drawing lambda and a label-placing lambda, and paintTicksAndMarks calls the pair chosen by
 * the base class through paintTicksFun and getMarksPositionFun. getMaxLabelMetrics sizes the label
 * area from a sample of values. paintTicksAndMarks may shrink the font so labels fit between
 * ticks, then draws every tick and skips labels that would overlap the previous one.
 */
package com.intellij.bigdatatools.visualization.charts.core.axes

import com.intellij.bigdatatools.visualization.charts.core.ChartComponent
import com.intellij.bigdatatools.visualization.charts.core.style.ChartStyle
import com.intellij.bigdatatools.visualization.charts.core.titles.AxisTitle
import com.intellij.bigdatatools.visualization.charts.core.utils.ColumnUtils
import com.intellij.bigdatatools.visualization.charts.core.utils.length
import com.intellij.bigdatatools.visualization.charts.core.utils.StringMeasurement
import com.intellij.bigdatatools.visualization.charts.style.ChartsConfig
import com.jetbrains.bigdatatools.common.data.dataframe.columns.Column

import java.awt.Dimension
import java.awt.Graphics2D
import java.awt.Point
import kotlin.math.max

/**
 * For a column of 5 rows the range is 0.0..4.0, and an empty column gives 0.0..-1.0.
 */
class MarkerAxis(position: ChartComponent.Position,
                 private val column: Column<*>,
                 title: AxisTitle? = null) : Axis(position, 0.0..(column.size - 1).toDouble(), title) {

  override val isCategories = true
  /**
   * Draws the tick only when intPos lies within the vertical bounds, edges included, running
   * inward from the right edge by the tick size.
   */
  override val paintTicksLeft: GraphicsFun = { g, intPos ->
    if (intPos < bounds.y || intPos > bounds.y + bounds.height) {
    }
    else {
      g.drawLine(bounds.x + bounds.width,
                 intPos,
                 (bounds.x + bounds.width) - ChartStyle.instance.axisCategoriesTickSize,
                 intPos)
    }
  }

  override val getMarksLeftPosition: PositionFun = { _, intPos, valueSize ->
    if (intPos < bounds.y || intPos > bounds.y + bounds.height) {
      null
    }
    else {
      // drawString takes a baseline, so intPos plus half the height centres the text on the tick.
      // Near the top, the baseline moves down to bounds.y plus the text height; near the bottom,
      // it is pinned to the bottom edge.
      val yPos = if (intPos - valueSize.height / 2 < bounds.y) {
        bounds.y + valueSize.height
      }
      else if (intPos + valueSize.height / 2 > bounds.y + bounds.height) {
        bounds.y + bounds.height
      }
      else {
        intPos + valueSize.height / 2
      }
      // Puts the label's right end axisTextOffset pixels left of the tick.
      Point(
        bounds.x + bounds.width - ChartStyle.instance.axisCategoriesTickSize - ChartStyle.instance.axisTextOffset - valueSize.width,
        yPos)
    }
  }
  override val paintTicksRight: GraphicsFun = { g, intPos ->
    if (intPos < bounds.y || intPos > bounds.y + bounds.height) {
    }
    else {
      g.drawLine(bounds.x, intPos, bounds.x + ChartStyle.instance.axisCategoriesTickSize, intPos)
    }
  }
  override val getMarksRightPosition: PositionFun = { _, intPos, valueSize ->
    if (intPos < bounds.y || intPos > bounds.y + bounds.height) {
      null
    }
    else {
      val yPos = if (intPos - valueSize.height / 2 < bounds.y) {
        bounds.y + valueSize.height
      }
      else if (intPos + valueSize.height / 2 > bounds.y + bounds.height) {
        bounds.y + bounds.height
      }
      else {
        intPos + valueSize.height / 2
      }
      // The label starts past the tick plus the text offset, growing rightward.
      Point(bounds.x + ChartStyle.instance.axisCategoriesTickSize + ChartStyle.instance.axisTextOffset, yPos)
    }
  }
  override val paintTicksBottom: GraphicsFun = { g, intPos ->
    if (intPos < bounds.x || intPos > bounds.x + bounds.width) {
    }
    else {
      g.drawLine(intPos, bounds.y, intPos, bounds.y + ChartStyle.instance.axisCategoriesTickSize)
    }
  }

  /**
   * Returns null outside the horizontal bounds, so no label is drawn for ticks scrolled out of
   * view.
   */
  override val getMarksTopPosition: PositionFun = { _, intPos, valueSize ->
    if (intPos < bounds.x || intPos > bounds.x + bounds.width) {
      null
    }
    else {
      // With bounds.x 0, width 100, intPos 5 and a label 30 wide, 5 - 15 < 0, so the label starts
      // at 0 instead of -10.
      val xPos = if (intPos - valueSize.width / 2 < bounds.x) {
        bounds.x
      }
      else if (intPos + valueSize.width / 2 > bounds.x + bounds.width) {
        bounds.x + bounds.width - valueSize.width
      }
      else {
        intPos - valueSize.width / 2
      }
      Point(xPos, bounds.y + bounds.height - ChartStyle.instance.axisCategoriesTickSize + ChartStyle.instance.axisTextOffset)
    }
  }
  override val paintTicksTop: GraphicsFun = { g, intPos ->
    if (intPos < bounds.x || intPos > bounds.x + bounds.width) {
    }
    else {
      g.drawLine(intPos, bounds.y + bounds.height, intPos, bounds.y + bounds.height - ChartStyle.instance.axisCategoriesTickSize)
    }
  }
  override val getMarksBottomPosition: PositionFun = { _, intPos, valueSize ->
    if (intPos < bounds.x || intPos > bounds.x + bounds.width) {
      null
    }
    else {
      val xPos = if (intPos - valueSize.width / 2 < bounds.x) {
        bounds.x
      }
      else if (intPos + valueSize.width / 2 > bounds.x + bounds.width) {
        bounds.x + bounds.width - valueSize.width
      }
      else {
        intPos - valueSize.width / 2
      }
      Point(xPos, bounds.y + ChartStyle.instance.axisCategoriesTickSize + ChartStyle.instance.axisTextOffset)
    }
  }

  /**
   * Runs after the lambdas above are assigned, because Kotlin initializes properties and init
   * blocks in declaration order.
   */
  init {
    init()
  }

  override fun getMaxLabelMetrics(g: Graphics2D): Dimension {
    g.font = ChartStyle.instance.axisFont
    if (!column.isNumerical()) {
      var longestString = ""
      var longestStringLength = 0

      // Only a sample of about ten values is measured.
      for (i in (0 until column.size) step max(column.size / 10, 1)) {
        if (longestStringLength < column[i].toString().length) {
          longestStringLength = column[i].toString().length
          longestString = column[i].toString()
        }
      }
      // Cuts the sampled string to 20 characters, which caps the label area's size.
      longestString = longestString.take(20)
      return StringMeasurement.getStringBounds(g, longestString)
    }
    else {
      return super.getMaxLabelMetrics(g)
    }
  }

  override fun paintTicksAndMarks(g: Graphics2D) {
    // Pixels per index step along the axis.
    val scale = (if (isVertical) bounds.height / range.length() else bounds.width / range.length())
    g.font = ChartStyle.instance.axisFont

    // Shrinks the font so that labels fit into the distance between ticks.
    if (ChartsConfig.instance.getSettings().axesTextScale) {
      var maxOverlap = 0
      val distance = scale.toInt()
      for (i in (range.start.toInt().coerceAtLeast(0)) until (range.endInclusive.toInt()).coerceAtMost(column.size)) {
        var value = ColumnUtils.getReadableValue(column, i)

        val textSize = if (isVertical) StringMeasurement.getStringHeight(g) else StringMeasurement.getStringWidth(g, value)
        // Vertical labels stack, so only the font height counts against the spacing. Horizontal
        // labels use each value's width.
        maxOverlap = max(maxOverlap, textSize - distance)
      }

      if (maxOverlap > 0) {
        // With overlap 25 and distance 50, a 12-point font becomes 12 / 1.5 = 8, but never less
        // than axesTextMinSize.
        val fontSize = max(ChartsConfig.instance.getSettings().axesTextMinSize,
                           ChartStyle.instance.axisFont.size / (1 + (maxOverlap.toFloat() / distance)))
        g.font = ChartStyle.instance.axisFont.deriveFont(fontSize)
      }
    }
    var lastEnd = Int.MIN_VALUE

    // The start is clamped to 0 and the end to the column size. Going one index past endInclusive
    // lets a partly visible trailing tick still be drawn.
    for (i in (range.start.toInt().coerceAtLeast(0)) until (range.endInclusive.toInt() + 2).coerceAtMost(column.size)) {
      // On a vertical axis, range.start maps to the bottom edge and indices grow upward.
      val finalStartPos = if (isVertical) (bounds.y + bounds.height - (-range.start + i) * scale).toInt()
      else (bounds.x + (i - range.start) * scale).toInt()

      g.color = ChartStyle.instance.axisColor
      paintTicksFun(g, finalStartPos)

      var value = ColumnUtils.getReadableValue(column, i)

      val valueSize = StringMeasurement.getStringBounds(g, value)
      // A null position means the tick fell outside the bounds. Its label is skipped, but the tick
      // call has already run.
      val valuePosition = getMarksPositionFun(g, finalStartPos, valueSize) ?: continue

      if (isVertical) {
        // Skips a label that would overlap the last one drawn; lastEnd starts at Int.MIN_VALUE so
        // the first visible label is always drawn.
        // Labels move upward, so positions are negated to keep lastEnd growing.
        if (lastEnd > -(valuePosition.y + valueSize.height / 2)) continue
        lastEnd = -(valuePosition.y - valueSize.height / 2)
      }
      else {
        // Skips the label if it starts before the end recorded for the last label drawn.
        if (lastEnd > valuePosition.x - valueSize.width / 2) continue
        lastEnd = valuePosition.x + valueSize.width / 2
      }
      // Switches from the tick colour to the text colour before each label.
      g.color = ChartStyle.instance.axisFontColor
      g.drawString(value, valuePosition.x, valuePosition.y)
    }
  }
}
