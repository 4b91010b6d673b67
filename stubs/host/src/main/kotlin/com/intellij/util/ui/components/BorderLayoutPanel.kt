// Stand-in for the IDE host, written from this project's calls.
package com.intellij.util.ui.components

import java.awt.BorderLayout
import java.awt.Color
import java.awt.Component
import javax.swing.JPanel

/**
 * A BorderLayout panel; each addTo method fills one region and returns the panel.
 */
open class BorderLayoutPanel : JPanel(BorderLayout()) {
  fun addToCenter(component: Component): BorderLayoutPanel = apply { add(component, BorderLayout.CENTER) }
  fun addToTop(component: Component): BorderLayoutPanel = apply { add(component, BorderLayout.NORTH) }
  fun addToBottom(component: Component): BorderLayoutPanel = apply { add(component, BorderLayout.SOUTH) }
  fun addToLeft(component: Component): BorderLayoutPanel = apply { add(component, BorderLayout.WEST) }
  fun addToRight(component: Component): BorderLayoutPanel = apply { add(component, BorderLayout.EAST) }
  fun withBackground(background: Color): BorderLayoutPanel = apply { this.background = background }
}
