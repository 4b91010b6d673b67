/*
 * Holds packed RGB ints for the light and dark themes. color builds a new Color from whichever one
 * matches whether the UI is under Darcula.
 */
package com.intellij.bigdatatools.visualization.charts.style

import com.intellij.util.ui.UIUtil
import java.awt.Color

class ChartsJBColor(var light: Int = 0, var dark: Int = 0) {
  constructor(lightColor: Color = Color.BLACK, darkColor: Color = Color.BLACK) : this(lightColor.rgb, darkColor.rgb)

  val color: Color
    get() = if (UIUtil.isUnderDarcula()) Color(dark) else Color(light)
}
