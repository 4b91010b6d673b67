/*
 * Lays a page out under its toolbar in a BorderLayout. Each setter first removes the component it
 * placed before, so each slot holds one child.
 */
package com.intellij.bigdatatools.visualization.inlays.components

import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel

/** A page with its toolbar above it. */
class ToolbarPane : JPanel(BorderLayout()) {
  private var central: JComponent? = null
  private var toolbar: JComponent? = null

  init {
    isOpaque = false
  }

  fun setCentralComponent(component: JComponent) {
    // Adding to CENTER would only replace the layout's reference and leave the old child in the
    // panel, so that child is removed by hand.
    central?.let { remove(it) }
    central = component
    add(component, BorderLayout.CENTER)
  }

  fun setToolbarComponent(component: JComponent) {
    toolbar?.let { remove(it) }
    toolbar = component
    add(component, BorderLayout.NORTH)
  }
}
