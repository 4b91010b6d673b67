/*
 * Abstract base for a chart axis placed on one side of the plot. Subclasses supply a tick painter
 * and a mark-position lambda for each side, and init() copies the pair for the current position
 * into the active function fields. paint() then draws, in order, the axis line, the ticks and
 * marks, and the title. getMinimumSize() reserves space for the widest range label plus tick, text
 * offset and title along the axis's thickness only.
 */
package com.intellij.bigdatatools.visualization.charts.core.axes

import com.intellij.bigdatatools.visualization.charts.core.ChartComponent
import com.intellij.bigdatatools.visualization.charts.core.style.ChartStyle
import com.intellij.bigdatatools.visualization.charts.core.titles.AxisTitle
import com.intellij.bigdatatools.visualization.charts.core.utils.StringMeasurement
import com.intellij.bigdatatools.visualization.charts.settings.data.ColumnSettings
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.UserDataHolder
import com.intellij.openapi.util.UserDataHolderBase
import java.awt.Dimension
import java.awt.Graphics2D
import java.awt.Point
import java.awt.Rectangle

abstract class Axis(position: Position,
                    var range: ClosedRange<Double>,
                    val title: AxisTitle? = null) : ChartComponent(position), UserDataHolder {

  /**
   * Holds the range given at construction; later assignments to range do not update it.
   */
  var initialRange = range
  open val clipBounds: Boolean = false
  private var ticksStyle: TicksStyle = TicksStyle.AUTO
  private var lineStyle: LineStyle = LineStyle.ON
  var scaleType = ScaleType.LINEAR

  // user data holder
  private val userData = UserDataHolderBase()
  override fun <T : Any?> getUserData(key: Key<T>): T? = userData.getUserData(key)
  override fun <T : Any?> putUserData(key: Key<T>, value: T?) = userData.putUserData(key, value)

  /**
   * The defaults paint nothing and report no mark position until init() replaces them.
   */
  protected var paintTicksFun: ((Graphics2D, Int) -> Unit) = { g2d, offset -> }
  protected var getMarksPositionFun: ((Graphics2D, Int, Dimension) -> Point?) = { g2d, density, size -> null }

  /**
   * Reads the subclass's abstract lambda properties, so it must run only after those properties
   * are initialized in the subclass.
   */
  protected fun init() {
    // The title is given the axis's own side so it lays itself out next to this axis.
    title?.position = position
    // TODO: determine font size according to plot size
    when (position) {
      Position.RIGHT -> {
        paintTicksFun = paintTicksRight
        getMarksPositionFun = getMarksRightPosition
      }
      Position.LEFT -> {
        paintTicksFun = paintTicksLeft
        getMarksPositionFun = getMarksLeftPosition
      }
      Position.TOP -> {
        paintTicksFun = paintTicksTop
        getMarksPositionFun = getMarksTopPosition
      }
      Position.BOTTOM -> {
        paintTicksFun = paintTicksBottom
        getMarksPositionFun = getMarksBottomPosition
      }
    }
  }

  override var bounds: Rectangle = Rectangle()
    /**
     * The title receives the same rectangle as the axis, so both share one area.
     */
    public set(value) {
      field = value
      title?.bounds = value
    }

  abstract val isCategories: Boolean

  // Y
  val isVertical: Boolean
    get() = position == Position.LEFT || position == Position.RIGHT

  // X
  val isHorizontal: Boolean
    get() = position == Position.TOP || position == Position.BOTTOM

  protected abstract val paintTicksLeft: (Graphics2D, Int) -> Unit
  protected abstract val getMarksLeftPosition: (Graphics2D, Int, Dimension) -> Point?

  protected abstract val paintTicksRight: (Graphics2D, Int) -> Unit
  protected abstract val getMarksRightPosition: (Graphics2D, Int, Dimension) -> Point?

  protected abstract val paintTicksTop: (Graphics2D, Int) -> Unit
  protected abstract val getMarksTopPosition: (Graphics2D, Int, Dimension) -> Point?

  protected abstract val paintTicksBottom: (Graphics2D, Int) -> Unit
  protected abstract val getMarksBottomPosition: (Graphics2D, Int, Dimension) -> Point?

  protected open fun getMaxLabelMetrics(g: Graphics2D): Dimension {
    // find label with max length
    // FIXME: think more flexible way of doing it
    val startString = "%.2f".format(range.start)
    val endString = "%.2f".format(range.endInclusive)
    val longestRangeString = if (startString.length > endString.length) startString else endString
    g.font = ChartStyle.instance.axisFont
    return StringMeasurement.getStringBounds(g, longestRangeString)
  }

  /**
   * A vertical axis reports only a width: label width plus text offset, tick size and title width,
   * with height 0. A horizontal axis reports only the matching height, with width 0.
   */
  override fun getMinimumSize(g: Graphics2D): Dimension {
    val maxLabelMetrics = getMaxLabelMetrics(g)
    var minimumSize = when (position) {
      Position.RIGHT, Position.LEFT ->
        Dimension(
          maxLabelMetrics.width + ChartStyle.instance.axisTextOffset + ChartStyle.instance.axisTickSize
          + (title?.getMinimumSize(g)?.width ?: 0), 0)
      else ->
        Dimension(0, maxLabelMetrics.height + ChartStyle.instance.axisTextOffset + ChartStyle.instance.axisTickSize
                                             + (title?.getMinimumSize(g)?.height ?: 0))
    }
    return minimumSize
  }

  /**
   * Draws the line on the edge that faces the plot. A RIGHT axis uses its left edge, LEFT uses
   * maxX - 1, TOP uses its bottom edge and BOTTOM uses its top edge.
   */
  open protected fun paintLine(g: Graphics2D) {
    g.color = ChartStyle.instance.axisColor
    when (position) {
      Position.RIGHT -> {
        g.drawLine(bounds.x, bounds.y, bounds.x, bounds.maxY.toInt())
      }
      Position.LEFT -> {
        g.drawLine(bounds.maxX.toInt() - 1, bounds.y, bounds.maxX.toInt() - 1, bounds.maxY.toInt())
      }
      Position.TOP -> {
        g.drawLine(bounds.x, bounds.maxY.toInt(), bounds.maxX.toInt(), bounds.maxY.toInt())
      }
      Position.BOTTOM -> {
        g.drawLine(bounds.x, bounds.y, bounds.maxX.toInt(), bounds.y)
      }
    }
  }

  abstract protected fun paintTicksAndMarks(g: Graphics2D)

  override fun paint(g: Graphics2D) {
    // Hidden axes draw nothing, not even the title.
    if (!isVisible) return
    // The clip is set and restored under the same flag, so each set is paired with a restore.
    if (clipBounds) setClip(g)
    if (lineStyle == LineStyle.ON) paintLine(g)
    // Both AUTO and EVERY_VALUE reach the subclass's tick painting; only OFF skips it.
    if (ticksStyle != TicksStyle.OFF) paintTicksAndMarks(g)
    title?.paint(g)
    if (clipBounds) restoreClip(g)
  }

  enum class TicksStyle {
    OFF, AUTO, EVERY_VALUE
  }

  enum class LineStyle {
    OFF, ON
  }

  enum class ScaleType {
    LINEAR, LOG
  }

  /**
   * Optional axis user data that could be passed
   */
  companion object {
    /**
     * Key under which a list of column settings can be stored in this axis's user data.
     */
    val COLUMNS_SETTINGS_KEY: Key<ArrayList<ColumnSettings>> = Key.create("Axis.ColumnsSettings")
  }

}
