/*
 * Consumes shift-wheel-down events on a JBScrollPane when JBScrollBar computes a zero horizontal
 * delta for them, ahead of the pane's existing wheel listeners. The private getDeltaAdjusted
 * method is looked up once by reflection. If that lookup fails, the utility does nothing.
 */
package com.jetbrains.bigdatatools.common.table

import com.intellij.ui.components.JBScrollBar
import com.intellij.ui.components.JBScrollPane
import java.awt.event.MouseWheelEvent
import java.lang.reflect.Method

object JBScrollPaneUtils {
  private val getDeltaAdjusted: Method? = try {
    JBScrollBar::class.java.getDeclaredMethod("getDeltaAdjusted", MouseWheelEvent::class.java)
      .also { it.isAccessible = true }
  }
  catch (e: Exception) {
    null
  }

  fun disableHorizontalWheelRedispatch(scrollPane: JBScrollPane?) {
    if (getDeltaAdjusted == null || scrollPane == null) return

    with(scrollPane) {
      // Re-register the existing listeners after ours so that ours is notified first
      val oldListeners = mouseWheelListeners.copyOf()
      oldListeners.forEach { removeMouseWheelListener(it) }

      addMouseWheelListener {
        if (it.isShiftDown && it.wheelRotation > 0) {
          val bar = horizontalScrollBar
          // The reflective call runs only when the horizontal bar is a JBScrollBar. A zero result
          // marks the event consumed before the re-added listeners receive it.
          val isAdjustedDeltaZero = bar is JBScrollBar && getDeltaAdjusted!!.invoke(bar, it) == 0.0
          if (isAdjustedDeltaZero) {
            it.consume()
          }
        }
      }

      oldListeners.forEach { addMouseWheelListener(it) }
    }
  }

}
