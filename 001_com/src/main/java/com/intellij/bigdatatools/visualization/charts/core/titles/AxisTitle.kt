/*
 * Serves the axis-title font and color from the shared ChartStyle instance to Title, which
 * measures and paints. Any nonzero rotation picks the vertical font.
 */
package com.intellij.bigdatatools.visualization.charts.core.titles

import com.intellij.bigdatatools.visualization.charts.core.style.ChartStyle
import java.awt.Color
import java.awt.Font

class AxisTitle(text: String, rotation: Double = 0.0) : Title(text, rotation) {
  override val font: Font
    get() = ChartStyle.instance.axisTitleFont

  override val rotatedFont: Font
    get() = if (rotation == 0.0) ChartStyle.instance.axisTitleFont else ChartStyle.instance.axisTitleFontVertical

  override val fontColor: Color
    get() = ChartStyle.instance.axisTitleFontColor
}
