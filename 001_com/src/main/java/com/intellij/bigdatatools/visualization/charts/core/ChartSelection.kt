/*
 * Tracks a Shift-drag selection rectangle and paints it as a translucent grey box. A selection
 * starts only when mousePressed sees Shift held; drags move the free corner, and mouseReleased
 * ends it.
 */
package com.intellij.bigdatatools.visualization.charts.core

import java.awt.Color
import java.awt.Graphics2D
import java.awt.Point
import java.awt.event.MouseEvent

class ChartSelection {
  val active: Boolean get() = mousePressedPos != null
  private var mousePressedPos: Point? = null
  private var mouseCurrentPos: Point? = null

  fun mousePressed(e: MouseEvent) {
    if (!e.isShiftDown) return
    mousePressedPos = e.point
    mouseCurrentPos = e.point
  }

  fun mouseReleased() {
    mousePressedPos = null
    mouseCurrentPos = null
  }

  fun mouseDragged(e: MouseEvent) {
    // Also runs without an active selection; paint then ignores the point because no press is
    // recorded, and the next Shift press overwrites it.
    mouseCurrentPos = e.point
  }

  fun paint(g: Graphics2D) {
    val mousePressedPos = this.mousePressedPos
    val mouseCurrentPos = this.mouseCurrentPos
    if (mousePressedPos == null || mouseCurrentPos == null) return

    val selectedRectX: Int
    val selectedRectWidth: Int
    // Orders the corners so the rectangle starts at the smaller coordinate with a non-negative
    // size; for example press x 50 and current x 20 give x 20 and width 30.
    if (mousePressedPos.x > mouseCurrentPos.x) {
      selectedRectX = mouseCurrentPos.x
      selectedRectWidth = mousePressedPos.x - mouseCurrentPos.x
    } else {
      selectedRectX = mousePressedPos.x
      selectedRectWidth = mouseCurrentPos.x - mousePressedPos.x
    }

    val selectedRectY: Int
    val selectedRectHeight: Int
    if (mousePressedPos.y > mouseCurrentPos.y) {
      selectedRectY = mouseCurrentPos.y
      selectedRectHeight = mousePressedPos.y - mouseCurrentPos.y
    } else {
      selectedRectY = mousePressedPos.y
      selectedRectHeight = mouseCurrentPos.y - mousePressedPos.y
    }

    // Faint fill with a stronger outline in the same grey, so the box stays visible over the
    // chart.
    g.color = Color(128, 128, 128, 30)
    g.fillRect(selectedRectX, selectedRectY, selectedRectWidth, selectedRectHeight)
    g.color = Color(128, 128, 128, 120)
    g.drawRect(selectedRectX, selectedRectY, selectedRectWidth, selectedRectHeight)
  }
}
