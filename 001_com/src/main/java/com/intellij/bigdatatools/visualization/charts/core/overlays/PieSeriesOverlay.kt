/*
 * Labels the pie segment under the cursor. The cursor's angle around the centre of the bounds is
 * matched against each segment's start angle and extent. The label then follows the cursor, drawn
 * in that segment's colour.
 */
package com.intellij.bigdatatools.visualization.charts.core.overlays

import com.intellij.bigdatatools.visualization.charts.core.labels.Label
import com.intellij.bigdatatools.visualization.charts.core.labels.SingleLabel
import com.intellij.bigdatatools.visualization.charts.core.series.PieSeries
import java.awt.Graphics2D
import java.awt.Point
import java.awt.event.MouseEvent
import kotlin.math.atan2

class PieSeriesOverlay(private val series: PieSeries) : PinpointOverlay() {
  override val label: Label = SingleLabel()

  override fun mouseMoved(e: MouseEvent): Boolean {
    if (!isMouseOver(e)) {
      showLabel = false
      labelPointIndex = -1
      return false
    }

    val x1 = 1.0
    val y1 = 0.0
    val x2 = e.x - bounds.centerX
    // Y is flipped so angles run counter-clockwise from the positive x axis.
    val y2 = bounds.centerY - e.y

    val dot = x1 * x2 + y1 * y2 // dot product
    val det = x1 * y2 - y1 * x2 // determinant
    // With the reference vector (1, 0) this reduces to atan2(y2, x2), which lies in (-180, 180].
    var angle = Math.toDegrees(atan2(det, dot))

    // Maps the angle into [0, 360): a cursor straight below the centre gives -90, which is stored
    // as 270.
    angle = (angle + 360) % 360

    // Both ends are inclusive, so on a shared edge the earlier segment wins.
    val index = series.segmentsData.indexOfFirst {
      angle >= it.angle && angle <= it.angle + it.extent
    }

    labelPointIndex = index
    return if (index != -1) {
      val singleLabel = label as SingleLabel
      singleLabel.color = series.segmentsData[index].color
      singleLabel.text = series.getLabelText(series.segmentsData[index])
      singleLabel.point = Point(e.x, e.y)
      showLabel = true
      true
    }
    else {
      showLabel = false
      false
    }
  }

  override fun paint(g: Graphics2D) {
    if (!showLabel) {
      return
    }

    drawLabel(g, label)
  }
}
