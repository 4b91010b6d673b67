package com.jetbrains.bigdatatools.table

import com.intellij.ui.components.JBScrollBar
import com.intellij.ui.components.JBScrollPane
import java.awt.event.MouseWheelEvent
import java.awt.event.MouseWheelListener
import java.lang.reflect.Method

object JBScrollPaneUtils {
  /**
   * Made accessible through reflection; null if the lookup fails, which makes
   * disableHorizontalWheelRedispatch do nothing.
   */
  private val getDeltaAdjusted: Method? = try {
    JBScrollBar::class.java
      .getDeclaredMethod("getDeltaAdjusted", MouseWheelEvent::class.java)
      .apply { isAccessible = true }
  } catch (e: Exception) {
    null
  }

  fun disableHorizontalWheelRedispatch(scrollPane: JBScrollPane?) {
    // Consumes shifted wheel events the horizontal scroll bar cannot scroll, so they are not passed on.
    if (getDeltaAdjusted == null || scrollPane == null) return

    // the consuming listener is registered ahead of the existing ones
    val oldListeners = scrollPane.mouseWheelListeners.clone()
    oldListeners.forEach { scrollPane.removeMouseWheelListener(it) }

    scrollPane.addMouseWheelListener(object : MouseWheelListener {
      override fun mouseWheelMoved(event: MouseWheelEvent) {
        // Only shift-wheel events with positive rotation are examined; all others pass through.
        if (!event.isShiftDown || event.wheelRotation <= 0) return
        val bar = scrollPane.horizontalScrollBar
        // A zero adjusted delta means the bar has no room to move in that direction.
        val isAdjustedDeltaZero = bar is JBScrollBar && getDeltaAdjusted!!.invoke(bar, event) == 0.0
        if (isAdjustedDeltaZero) event.consume()
      }
    })

    oldListeners.forEach { scrollPane.addMouseWheelListener(it) }
  }
}
