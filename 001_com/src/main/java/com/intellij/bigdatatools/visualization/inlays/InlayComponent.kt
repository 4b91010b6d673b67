package com.intellij.bigdatatools.visualization.inlays

import com.intellij.ui.JBColor
import java.awt.BorderLayout
import java.awt.Color
import javax.swing.JPanel

/** The color that marks the cell under the caret and its output. */
val SELECTED_CELL_COLOR: Color = JBColor(Color(0x6897BB), Color(0x3D6185))

/** A component the notebook editor shows between its cells. */
open class InlayComponent : JPanel(BorderLayout()) {
  init {
    isOpaque = false
  }
}
