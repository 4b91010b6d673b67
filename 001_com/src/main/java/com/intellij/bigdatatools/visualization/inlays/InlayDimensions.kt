package com.intellij.bigdatatools.visualization.inlays

import com.intellij.ui.scale.JBUIScale

/** Heights of output pages: a chart's (and the least a table takes), and the most a page takes before it scrolls. */
object InlayDimensions {
  val chartHeight: Int
    get() = JBUIScale.scale(250)

  val defaultHeight: Int
    get() = JBUIScale.scale(400)
}
