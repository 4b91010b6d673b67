/*
 * Chart is a Swing panel that arranges axes, a title and a legend around a central plot rectangle,
 * draws them into an offscreen image, and adds overlays and the selection on top at every paint.
 * Mouse drags pan the axes, the wheel zooms them, and on macOS trackpad gestures do both. Two
 * flags connect the parts: dirtyLayout makes the next paint recompute all bounds, and dirtyView
 * makes it redraw the offscreen image. Setters and add/clear methods only raise these flags, so
 * callers must request a repaint themselves.
 */
package com.intellij.bigdatatools.visualization.charts.core

import com.apple.eawt.event.GestureAdapter
import com.apple.eawt.event.GesturePhaseEvent
import com.apple.eawt.event.GestureUtilities
import com.apple.eawt.event.MagnificationEvent
import com.intellij.bigdatatools.visualization.charts.core.axes.Axis
import com.intellij.bigdatatools.visualization.charts.core.axes.settings.AxesSettings
import com.intellij.bigdatatools.visualization.charts.core.grids.Grid
import com.intellij.bigdatatools.visualization.charts.core.legends.Legend
import com.intellij.bigdatatools.visualization.charts.core.overlays.Overlay
import com.intellij.bigdatatools.visualization.charts.core.series.DataSeries
import com.intellij.bigdatatools.visualization.charts.core.style.ChartStyle
import com.intellij.bigdatatools.visualization.charts.core.titles.ChartTitle
import com.intellij.bigdatatools.visualization.charts.core.utils.StringMeasurement
import com.intellij.bigdatatools.visualization.charts.core.utils.length
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.util.SystemInfo
import com.intellij.ui.ComponentUtil
import com.intellij.util.ui.ImageUtil
import com.intellij.util.ui.MouseEventAdapter
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.MouseInfo
import java.awt.Point
import java.awt.Rectangle
import java.awt.RenderingHints
import java.awt.event.MouseEvent
import java.awt.event.MouseListener
import java.awt.event.MouseMotionListener
import java.awt.event.MouseWheelEvent
import java.awt.event.MouseWheelListener
import java.awt.image.BufferedImage
import java.util.Collections
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.SwingUtilities
import kotlin.math.abs
import kotlin.math.sign

class Chart : JPanel(), MouseListener, MouseWheelListener, MouseMotionListener {
  init {
    isOpaque = false
    addMouseListener(this)
    addMouseMotionListener(this)
    addMouseWheelListener(this)

    if (SystemInfo.isMac) {
      // gestureStarted makes mouseWheelMoved pan instead of zoom while a trackpad gesture is in
      // progress.
      GestureUtilities.addGestureListenerTo(this, object : GestureAdapter() {
        override fun gestureBegan(p0: GesturePhaseEvent?) {
          gestureStarted = true
        }

        override fun gestureEnded(p0: GesturePhaseEvent?) {
          gestureStarted = false
          // The pointer position, converted to chart coordinates, lets mouseWheelMoved drop
          // trailing wheel events within a Manhattan distance of 5 pixels after the gesture ends.
          skipWheelEventPoint = MouseInfo.getPointerInfo().location
          SwingUtilities.convertPointFromScreen(skipWheelEventPoint, this@Chart)
        }

        override fun magnify(event: MagnificationEvent) {
          val point = MouseInfo.getPointerInfo()!!.location
          SwingUtilities.convertPointFromScreen(point, this@Chart)
          // zoom uses only the sign of the amount, so spreading the fingers (positive
          // magnification) gives a negative amount, which narrows the range and zooms in.
          zoom(point, -event.magnification * 0.05)
          event.consume()
          repaint()
        }
      })
    }
  }

  /**
   * While the chart is not focused, wheel events go to the enclosing JScrollPane so the page
   * scrolls; mouseClicked requests focus, which turns zooming on.
   */
  var redispatchWheelIfNotFocused = true
  /**
   * dirtyLayout forces resize on the next paint; dirtyView forces the offscreen image to be
   * redrawn.
   */
  private var dirtyLayout = true
  private var dirtyView = true
  /**
   * -1 never matches a real size, so the first paint always runs resize.
   */
  private var lastWidth = -1
  private var lastHeight = -1

  var axesSettings = AxesSettings()
  var skipWheelEventPoint: Point? = null

  private var title: ChartTitle? = null
  private var legend: Legend? = null
  private var grid: Grid? = null

  fun setTitle(title: ChartTitle) {
    this.title = title
    dirtyLayout = true
  }

  fun getLegend(): Legend? = legend

  fun setLegend(legend: Legend) {
    this.legend = legend
    dirtyLayout = true
  }

  fun getGrid(): Grid? = grid

  fun setGrid(grid: Grid) {
    this.grid = grid
    dirtyLayout = true
  }

  private val axisList = mutableListOf<Axis>()
  private val seriesList = mutableListOf<DataSeries>()
  private val overlayList = mutableListOf<Overlay>()

  val axes: List<Axis> get() = Collections.unmodifiableList(axisList)
  val series: List<DataSeries> get() = Collections.unmodifiableList(seriesList)
  val overlays: List<Overlay> get() = Collections.unmodifiableList(overlayList)

  /**
   * width and height are still 0 during construction; the first resize replaces this value.
   */
  private var centerRect: Rectangle = Rectangle(0, 0, width, height)

  // offscreen
  private var buffer: BufferedImage? = null
  /**
   * -1 makes the first paint create the buffer; bufferScale holds the buffer's device transform
   * scale and maps logical size to image pixels when the buffer is drawn.
   */
  private var bufferWidth = -1
  private var bufferHeight = -1
  private var bufferScaleX = 1.0
  private var bufferScaleY = 1.0

  private val selection = ChartSelection()

  /* resize */

  override fun updateUI() {
    // A theme change invalidates the cached image; a background that was set explicitly is
    // replaced with the editor scheme's default background.
    dirtyView = true
    if (isBackgroundSet)
      background = EditorColorsManager.getInstance().globalScheme.defaultBackground
    super.updateUI()
  }

  private fun resize(graphics: Graphics2D) {

    var offsetLeft = 0
    var offsetRight = 0
    var offsetTop = 0
    var offsetBottom = 0

    // accumulate border offsets
    val chartComponents = mutableListOf<ChartComponent>()
    chartComponents.addAll(axes)
    title?.let { chartComponents.add(it) }
    legend?.let { chartComponents.add(it) }

    // First pass: sums each side's minimum sizes to get the plot margins; components with any
    // other position are ignored.
    chartComponents.forEach {
      val size = it.getMinimumSize(graphics)
      when (it.position) {
        ChartComponent.Position.LEFT -> offsetLeft += size.width
        ChartComponent.Position.RIGHT -> offsetRight += size.width
        ChartComponent.Position.TOP -> offsetTop += size.height
        ChartComponent.Position.BOTTOM -> offsetBottom += size.height
        else -> {}
      }
    }

    graphics.font = ChartStyle.instance.labelFont
    val sampleStringHeight = StringMeasurement.getStringHeight(graphics)

    // A side with no components still gets a margin of one label-text height.
    if (offsetTop == 0)
      offsetTop += sampleStringHeight
    if (offsetBottom == 0)
      offsetBottom += sampleStringHeight

    if (offsetRight == 0)
      offsetRight += sampleStringHeight
    if (offsetLeft == 0)
      offsetLeft += sampleStringHeight

    // resize center rectangle
    centerRect = Rectangle(offsetLeft, offsetTop, width - offsetLeft - offsetRight, height - offsetTop - offsetBottom)

    grid?.bounds = centerRect
    series.forEach { it.bounds = centerRect }
    overlays.forEach { it.bounds = centerRect }

    // Second pass stacks components outward from the plot edge, so the first in list order (axes,
    // then title, then legend) sits closest to the plot; in the example the left axis gets
    // (0,15,40,255).
    var left = offsetLeft
    var right = width - offsetRight
    var top = offsetTop
    var bottom = height - offsetBottom

    chartComponents.forEach {
      val size = it.getMinimumSize(graphics)
      when (it.position) {
        ChartComponent.Position.LEFT -> {
          it.bounds = Rectangle(left - size.width, offsetTop, size.width, height - offsetTop - offsetBottom)
          left -= size.width
        }
        ChartComponent.Position.RIGHT -> {
          it.bounds = Rectangle(right, offsetTop, size.width, height - offsetTop - offsetBottom)
          right += size.width
        }
        ChartComponent.Position.TOP -> {
          it.bounds = Rectangle(offsetLeft, top - size.height, width - offsetLeft - offsetRight, size.height)
          top -= size.height
        }
        ChartComponent.Position.BOTTOM -> {
          it.bounds = Rectangle(offsetLeft, bottom, width - offsetLeft - offsetRight, size.height)
          bottom += size.height
        }
        else -> {}
      }
    }

    dirtyLayout = false
  }

  /* painting */

  override fun paintComponent(graphics: Graphics) {
    super.paintComponent(graphics)
    val g = graphics as Graphics2D

    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
    g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON)

    // A layout change or resize also forces the cached image to be redrawn.
    if (dirtyLayout or (lastWidth != width) or (lastHeight != height)) {
      resize(g)
      lastWidth = width
      lastHeight = height

      dirtyView = true
    }

    // recreate the offscreen image only when the component grew beyond it
    if (bufferWidth < width || bufferHeight < height) {
      buffer = ImageUtil.createImage(width, height, BufferedImage.TYPE_INT_ARGB)
      bufferWidth = width
      bufferHeight = height
      val bufferGraphics = buffer!!.graphics as Graphics2D
      bufferScaleX = bufferGraphics.transform.scaleX
      bufferScaleY = bufferGraphics.transform.scaleY
      bufferGraphics.dispose()
    }

    if (dirtyView) {
      // Later layers paint over earlier ones: axes, grid, series, legend, title.
      val graph: Graphics2D = buffer!!.graphics as Graphics2D
      graph.color = if (isBackgroundSet) background else ChartStyle.instance.background
      // The buffer is reused, so it is cleared first.
      graph.fillRect(0, 0, width, height)

      graph.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
      graph.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON)

      // Build-in layers
      axes.forEach { it.paint(graph) } // axes
      grid?.paint(graph) // grid
      series.forEach { it.paint(graph) } // series
      legend?.paint(graph) // legend
      title?.paint(graph) // title

      graph.dispose()
      dirtyView = false
    }

    // draw background layers
    g.drawImage(buffer,
                0, 0, width, height,
      0, 0, (width * bufferScaleX).toInt(), (height * bufferScaleY).toInt(),
      null)

    // Custom layers
    overlays.forEach { it.paint(g) } //custom overlays

    // Selection layer
    selection.paint(g)
  }

  /* user interaction */

  private var mousePressedPos: Point? = null
  private var mousePressedAxis: Axis? = null
  private var gestureStarted = false

  override fun mousePressed(e: MouseEvent) {
    // The selection sees the press first; only if it did not activate are the start point and the
    // axis under the pointer kept, so a drag that starts on an axis pans only that axis.
    selection.mousePressed(e)

    if (!selection.active) {
      mousePressedPos = e.point
      mousePressedAxis = axes.find { it.bounds.contains(e.point) }
    }
  }

  override fun mouseReleased(e: MouseEvent) {
    if (selection.active) {
      selection.mouseReleased()
      repaint()
    }

    // Clearing the press state makes mouseDragged ignore drags until the next press.
    mousePressedPos = null
    mousePressedAxis = null
  }

  override fun mouseEntered(e: MouseEvent) {
  }

  override fun mouseClicked(e: MouseEvent) {
    requestFocus()
  }

  override fun mouseExited(e: MouseEvent) {
    overlays.forEach { it.mouseExited() }
    repaint()
  }

  private fun zoom(axis: Axis, point: Point, amount: Double) {
    // Each step changes the range by 10% of its length; the size of amount is ignored. proportion
    // is the pointer's fraction along the plot, measured from the bottom for vertical axes.
    // Example: range 0..100, centerRect x 40, width 400, point x 140 gives proportion 0.25; amount
    // +1 gives -2.5..107.5, and value 25 stays under the pointer.
    val delta = axis.range.length() * 0.1 * sign(amount)
    val proportion = if (axis.isVertical) {
      (centerRect.height - (point.y - centerRect.y)).toDouble() / centerRect.height
    }
    else {
      (point.x - centerRect.x).toDouble() / centerRect.width
    }

    // update range
    axis.range = (axis.range.start - delta * proportion)..(axis.range.endInclusive + delta * (1 - proportion))

    // cut excess range
    if ((axis.initialRange.length() / axis.range.length()) < 0.05) {
      // Once the range grows past 20 times the initial length, cutDelta is negative and takes back
      // half of the excess. Example: initial 10, range 220 gives cutDelta -10 and a length of 210.
      val cutDelta = (axis.initialRange.length() * 20 - axis.range.length()) * 0.5
      axis.range = (axis.range.start - cutDelta * proportion)..(axis.range.endInclusive + cutDelta * (1 - proportion))
    }
  }

  private fun zoom(point: Point, amount: Double) {
    // Over an axis only that axis zooms; inside the plot every axis zooms; anywhere else nothing
    // happens.
    val axis = axes.find { it.bounds.contains(point) }

    if (axis != null) {
      zoom(axis, point, amount)
      dirtyView = true
      repaint()
    }
    else if (centerRect.contains(point)) {
      axes.forEach { zoom(it, point, amount) }
      dirtyView = true
      repaint()
    }
  }

  override fun mouseWheelMoved(e: MouseWheelEvent) {
    if (!isFocusOwner && redispatchWheelIfNotFocused) {
      MouseEventAdapter.redispatch(e, ComponentUtil.getParentOfType(JScrollPane::class.java, parent))
      return
    }

    if (SystemInfo.isMac && gestureStarted) { //pan on mac
      // Precise rotation times 10, truncated, becomes a pixel shift; with Shift held it pans
      // horizontally.
      val amount = (e.preciseWheelRotation * 10.0).toInt()
      if (amount != 0) {
        if (e.isShiftDown)
          pan(amount, 0)
        else
          pan(0, -amount)
        overlays.forEach { it.mouseDragged(e) }
        repaint()
      }
    }
    else if ((e.wheelRotation != 0) && !e.isShiftDown) { //zoom
      if (skipWheelEventPoint != null) {
        if ((abs(skipWheelEventPoint!!.x - e.point.x) + abs(skipWheelEventPoint!!.y - e.point.y)) < 5)
          return // skip event after pan on mac
        else
          skipWheelEventPoint = null
      }

      zoom(e.point, e.wheelRotation.toDouble())
      overlays.forEach { it.mouseDragged(e) }
    }
  }

  override fun mouseMoved(e: MouseEvent) {
    overlays.forEach {
      if (it.mouseMoved(e))
        repaint()
    }
  }

  private fun panAxis(axis: Axis, dx: Int, dy: Int) {
    // Pixel shift becomes data units relative to the plot size. Example: range 0..100, plot width
    // 400, dx 20 gives 5..105.
    val rangeLength = axis.range.length()
    if (axis.isVertical)
      axis.range = (axis.range.start + dy * rangeLength / centerRect.height)..(axis.range.endInclusive + dy * rangeLength / centerRect.height)
    else
      axis.range = (axis.range.start + dx * rangeLength / centerRect.width)..(axis.range.endInclusive + dx * rangeLength / centerRect.width)

    // cut excess
    if (axis.initialRange.endInclusive < axis.range.start) {
      val delta = axis.range.start - axis.initialRange.endInclusive
      axis.range = (axis.range.start - delta)..(axis.range.endInclusive - delta)
    }
    else if (axis.initialRange.start > axis.range.endInclusive) {
      val delta = axis.initialRange.start - axis.range.endInclusive
      axis.range = (axis.range.start + delta)..(axis.range.endInclusive + delta)
    }
  }

  private fun pan(dx: Int, dy: Int) {
    // When the press began on an axis only that axis pans; otherwise all axes do. The caller
    // repaints.
    if (mousePressedAxis != null)
      panAxis(mousePressedAxis!!, dx, dy)
    else
      axes.forEach { panAxis(it, dx, dy) }

    dirtyView = true
  }

  override fun mouseDragged(e: MouseEvent) {
    // selection or pan
    if (selection.active) {
      selection.mouseDragged(e)
      repaint()
      return
    }
    if (mousePressedPos == null)
      return

    // pan
    val dx = mousePressedPos!!.x - e.point.x
    val dy = e.point.y - mousePressedPos!!.y
    pan(dx, dy)
    // Resetting the anchor makes every drag event apply only the movement since the previous one.
    mousePressedPos = e.point

    overlays.forEach { it.mouseDragged(e) }

    repaint()
  }

  /* add/clear layers */

  fun addAxis(axis: Axis): Axis {
    // Returns its argument so calls can be chained; it only marks the layout dirty and does not
    // repaint.
    axisList.add(axis)
    dirtyLayout = true
    return axis
  }

  fun clearAxes() {
    axisList.clear()
    dirtyLayout = true
  }

  fun addSeries(dataSeries: DataSeries): DataSeries {
    seriesList.add(dataSeries)
    dirtyLayout = true
    return dataSeries
  }

  fun clearSeries() {
    seriesList.clear()
    dirtyLayout = true
  }

  fun addOverlay(overlay: Overlay) {
    overlayList.add(overlay)
    dirtyLayout = true
  }

  fun clearOverlays() {
    overlayList.clear()
    dirtyLayout = true
  }

  /**
   * Only the cached image is invalidated, not the layout; the caller must still call repaint.
   */
  fun setDirty() {
    dirtyView = true
  }
}
