/*
 * A label that wraps its text in HTML and always paints it in the disabled-label color.
 */
package com.jetbrains.bigdatatools.ui

import com.intellij.util.ui.UIUtil
import java.awt.Color
import javax.swing.JLabel

class Comment(text: String) : JLabel("""<html>$text</html>""") {
  override fun getForeground(): Color = UIUtil.getLabelDisabledForeground()
}
