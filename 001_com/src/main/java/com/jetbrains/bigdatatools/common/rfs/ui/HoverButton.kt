/*
 * A left-aligned borderless button that fills its bounds with the tree-selection background while
 * the mouse is over it and paints no fill otherwise.
 */
package com.jetbrains.bigdatatools.common.rfs.ui

import com.intellij.openapi.util.NlsContexts
import com.intellij.util.ui.JBUI
import java.awt.Graphics
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.Icon
import javax.swing.JButton
import javax.swing.SwingConstants

class HoverButton(@NlsContexts.Button text: String, icon: Icon) : JButton(text, icon) {
  init {
    isFocusPainted = false
    isBorderPainted = false
    isRolloverEnabled = true
    horizontalAlignment = SwingConstants.LEFT
    // Content-area filling is off, so the only fill comes from paintComponent below; setting the
    // background to null on exit removes it.
    isContentAreaFilled = false
    background = null
    addMouseListener(object : MouseAdapter() {
      override fun mouseEntered(evt: MouseEvent) {
        background = JBUI.CurrentTheme.Tree.Selection.background(true)
      }

      override fun mouseExited(evt: MouseEvent) {
        background = null
      }
    })
  }

  override fun paintComponent(g: Graphics) {
    // Use either your color or the Swing default color.
    if (background != null) {
      g.color = background
      // The fill is drawn before super paints, so the text and icon end up on top of it.
      g.fillRect(0, 0, width, height)
    }
    super.paintComponent(g)
  }
}
