package com.intellij.bigdatatools.visualization.inlays.components

import java.awt.Dimension
import javax.swing.BoxLayout
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JSeparator

/** The pages of an output one below the other, with a line between them; its preferred height is theirs together. */
class DividerPanel : JPanel() {
  init {
    layout = BoxLayout(this, BoxLayout.Y_AXIS)
    isOpaque = false
  }

  fun addPage(page: JComponent) {
    if (componentCount > 0) add(JSeparator())
    add(page)
    page.addPropertyChangeListener("preferredSize") { updatePreferredSize() }
    updatePreferredSize()
  }

  fun updatePreferredSize() {
    val height = components.sumOf { it.preferredSize.height }
    val width = components.maxOfOrNull { it.preferredSize.width } ?: 0
    preferredSize = Dimension(width, height)
    revalidate()
  }
}
