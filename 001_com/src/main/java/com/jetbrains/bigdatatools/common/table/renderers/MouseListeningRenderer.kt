/*
 * Gives table renderers empty default handlers for every mouse and mouse-motion event, so an
 * implementer overrides only what it needs and registers as both listener kinds.
 */
package com.jetbrains.bigdatatools.common.table.renderers

import java.awt.event.MouseEvent
import java.awt.event.MouseListener
import java.awt.event.MouseMotionListener

interface MouseListeningRenderer : MouseListener, MouseMotionListener {
  override fun mouseReleased(e: MouseEvent?) {

  }

  override fun mouseEntered(e: MouseEvent?) {

  }

  override fun mouseClicked(e: MouseEvent?) {

  }

  override fun mouseExited(e: MouseEvent?) {

  }

  override fun mousePressed(e: MouseEvent?) {

  }

  override fun mouseMoved(e: MouseEvent?) {

  }

  override fun mouseDragged(e: MouseEvent?) {

  }
}
