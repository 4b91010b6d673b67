/*
 * Draws a pie chart from a numeric column, with one wedge for each non-null row sized by its
 * absolute value's share of the total, plus a callout label beside each wedge. The constructor
 * fixes every segment's start angle and extent once. The first paint measures the widest label on
 * each side and caches those widths. Each paint then shrinks the pie to leave room for the labels,
 * fills the wedges and routes leader lines to the labels. One Intervals instance for each side
 * records the vertical space labels already use, so later labels move to a free gap.
 */
package com.intellij.bigdatatools.visualization.charts.core.series

import com.intellij.bigdatatools.visualization.charts.core.style.ChartStyle
import com.intellij.bigdatatools.visualization.charts.core.utils.StringMeasurement
import com.intellij.ui.scale.JBUIScale
import com.jetbrains.bigdatatools.common.data.dataframe.columns.Column
import java.awt.Color
import java.awt.Graphics2D
import java.awt.geom.Arc2D
import java.text.DecimalFormat
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

class PieSeries(name: String,
                private val data: Column<out Number>,
                private val labels: Column<*>? = null,
                private val showPercents: Boolean = false) : DataSeries(name) {
  override val multiColor = true

  /**
   * Angles are in degrees as Arc2D takes them; dataIndex is the row in data, which differs from
   * the segment's list position once null rows are skipped.
   */
  data class SegmentData(var angle: Double, val extent: Double, val color: Color, val dataIndex: Int)

  val segmentsData = ArrayList<SegmentData>(data.size)
  private val total: Double

  /**
   * Horizontal pixel gap between the end of the leader line and the label text; unlike the fields
   * below it is not scaled.
   */
  var offset = 10

  private var dirty = true
  private var leftWidth = 0
  private var rightWidth = 0

  private val calloutLength = JBUIScale.scale(10)
  private val textOffset = JBUIScale.scale(10)
  private val minChartSize = JBUIScale.scale(100)
  private val textVGap = JBUIScale.scale(4)

  /**
   * The first pass sums absolute values and the second lays segments end to end. For example,
   * values 1, null, 3 give total 4 and segments (0°, 90°) for row 0 and (90°, 270°) for row 2. If
   * the total is zero, every extent is 0 and paint skips them all.
   */
  init {
    var sum = 0.0
    val dataSize = data.size
    for (i in 0 until dataSize) {
      if (data.isNotNull(i)) {
        sum += abs(data.getDouble(i))
      }
    }
    total = sum

    var angle = 0.0
    for (i in 0 until dataSize) {
      if (!data.isNull(i)) {
        val extent = if (total == 0.0) 0.0 else (abs(data[i].toDouble()) / total * 360.0)
        segmentsData.add(SegmentData(angle, extent, ChartStyle.instance.getColor(segmentsData.size), i))
        angle += extent
      }
    }
  }

  /**
   * Builds "label: value (percent%)", where the percent comes from the extent, so a 90° segment
   * shows 25.
   */
  fun getLabelText(segmentData: SegmentData): String {
    var str = ""
    val dataIndex = segmentData.dataIndex
    if (labels != null) {
      str = (if (labels.isNumerical()) dataFormatter.format(labels[dataIndex])
      else labels[dataIndex].toString()) + ": "
    }
    str += if (data.isNumerical()) dataFormatter.format(data[dataIndex]) else data[dataIndex].toString()
    if (showPercents)
      str += " (${formatter.format(segmentData.extent * 100.0 / 360.0)}%)"
    return str
  }

  /**
   * A positive cosine of the mid-angle puts the label on the right, so the widest label is kept
   * per side; dirty is only cleared here, so the widths are measured once.
   */
  private fun updateLabelsWidth(g: Graphics2D) {
    if (!dirty)
      return
    leftWidth = 0
    rightWidth = 0
    for (segmentData in segmentsData) {
      val angle = segmentData.angle
      val extent = segmentData.extent
      if (extent == 0.0)
        continue
      val rotationRadians = Math.toRadians(angle + extent / 2)
      val px = cos(rotationRadians)

      val str = getLabelText(segmentData)
      if (px > 0.0)
        rightWidth = Math.max(rightWidth, StringMeasurement.getStringWidth(g, str))
      else
        leftWidth = Math.max(leftWidth, StringMeasurement.getStringWidth(g, str))
    }
    dirty = false
  }

  override fun paint(g: Graphics2D) {
    if (!isVisible)
      return
    g.font = ChartStyle.instance.axisFont
    updateLabelsWidth(g)

    // The pie takes whatever width is left after both label columns, callouts and text offsets,
    // capped by height, but never drops below minChartSize. For example, width 600 with labels 100
    // and 120 leaves 340; height 300 leaves 280; so size is 280.
    val size = max(minChartSize, min(bounds.width - leftWidth - rightWidth - 2 * calloutLength - 2 * textOffset, bounds.height - 2 * calloutLength))
    val centerX = bounds.centerX.toInt()
    val centerY = bounds.centerY.toInt()

    val leftRanges = Intervals(0, bounds.height)
    val rightRanges = Intervals(0, bounds.height)

    for (segmentData in segmentsData) {
      val extent = segmentData.extent
      if (extent == 0.0)
        continue
      g.color = segmentData.color

      val angle = segmentData.angle
      val arc = Arc2D.Double(centerX - size / 2.0, centerY - size / 2.0, size.toDouble(), size.toDouble(), angle, extent, Arc2D.PIE)
      g.fill(arc)

      val rotationRadians = Math.toRadians(angle + extent / 2)
      // Sine is negated because Arc2D angles run counter-clockwise while screen y grows downward.
      val py = -sin(rotationRadians)
      val px = cos(rotationRadians)

      // The callout point sits calloutLength beyond the rim, on the wedge's mid-angle.
      var ppx = (centerX + px * (size / 2 + calloutLength)).toInt()
      var ppy = (centerY + py * (size / 2 + calloutLength)).toInt()

      val str = getLabelText(segmentData)
      val labelSize = StringMeasurement.getStringBounds(g, str)

      val x: Int
      if (px > 0.0) {
        val range = rightRanges.findClosesFreeRange(ppy..ppy + labelSize.height)
        // The reservation is padded by textVGap on both ends so the next label on this side keeps
        // a gap; ppy moves to the free slot, bending the leader line.
        rightRanges.take(IntRange(range.first - textVGap, range.last + textVGap))
        ppy = range.first
        x = centerX + size / 2 + textOffset
      }
      else {
        val range = leftRanges.findClosesFreeRange(ppy..ppy + labelSize.height)
        leftRanges.take(IntRange(range.first - textVGap, range.last + textVGap))
        ppy = range.first
        x = centerX - size / 2 - textOffset
      }

      g.color = ChartStyle.instance.axisColor
      // The first line runs from just outside the rim to the callout point at its possibly shifted
      // height; the second runs horizontally to the label column.
      g.drawLine((centerX + px * (size / 2 + 1)).toInt(), (centerY + py * (size / 2 + 1)).toInt(), ppx, ppy)
      g.drawLine(x, ppy, ppx, ppy)

      g.color = ChartStyle.instance.axisFontColor
      // Left-side labels are right-aligned by subtracting their width; the baseline sits half a
      // label height below ppy.
      g.drawString(str, x + if (px > 0.0) offset else -labelSize.width - offset, ppy + labelSize.height / 2)
    }
  }

  /**
   * Keeps taken ranges sorted by start and merged when they overlap; the two initial ranges block
   * everything outside start..end.
   */
  internal class Intervals(start: Int, end: Int) {
    private val exclusions = ArrayList<IntRange>()

    init {
      exclusions.add(IntRange(Int.MIN_VALUE, start))
      exclusions.add(IntRange(end, Int.MAX_VALUE))
    }

    fun take(range: IntRange) {
      // A range already inside one exclusion changes nothing; otherwise it absorbs every exclusion
      // it overlaps. For example, taking 60..90 with [50..70] present leaves 50..90.
      if (exclusions.firstOrNull { it.first <= range.first && it.last >= range.last } != null)
        return

      val found = exclusions.filter { it.last >= range.first && range.last >= it.first }
      if (found.isEmpty()) {
        exclusions.add(range)
      }
      else {
        exclusions.removeAll(found)
        val min = found.minOf { it.first }
        val max = found.maxOf { it.last }
        exclusions.add(IntRange(min(range.first, min), max(range.last, max)))
      }

      if (exclusions.size > 1)
        exclusions.sortBy { it.first }
    }

    /**
     * If the request overlaps nothing, it is returned as is. Otherwise the search starts from the
     * first overlapping exclusion and checks gaps alternately forward, then backward, returning
     * the first gap tall enough. For example, with exclusions ending at 90 and starting at 300, a
     * request of 60..80 becomes 90..110. If no gap fits, the request comes back unchanged.
     */
    fun findClosesFreeRange(range: IntRange): IntRange {
      val found = exclusions.firstOrNull { it.last >= range.first && range.last >= it.first } ?: return range
      val requestedHeight = range.last - range.first

      val start = exclusions.indexOf(found)
      var forwardIndex = start
      var backwardIndex = start
      val limit = max(exclusions.size - start, start)
      for (i in 0..limit) {
        forwardIndex++
        if (forwardIndex < exclusions.size) {
          var availableSpace = exclusions[forwardIndex].first - exclusions[forwardIndex - 1].last
          if (availableSpace >= requestedHeight)
            return IntRange(exclusions[forwardIndex - 1].last, exclusions[forwardIndex - 1].last + requestedHeight)
        }

        backwardIndex--
        if (backwardIndex >= 0) {
          var availableSpace = exclusions[backwardIndex + 1].first - exclusions[backwardIndex].last
          if (availableSpace >= requestedHeight)
            return IntRange(exclusions[backwardIndex + 1].first - requestedHeight, exclusions[backwardIndex + 1].first)
        }
      }
      return range
    }
  }

  companion object {
    /**
     * Percents get up to two decimals; data values get up to fifteen, without trailing zeros.
     */
    private val formatter = DecimalFormat("#.##")
    private val dataFormatter = DecimalFormat("#.###############")
  }
}
