/*
 * Measures how tall text would be when laid out as HTML at a given width, using one shared label
 * whose font and text each call overwrites.
 */
package com.jetbrains.bigdatatools.common.ui

import java.awt.Font

import javax.swing.JLabel
import javax.swing.plaf.basic.BasicHTML
import javax.swing.text.View

object TextSizeUtils {
  private val fakeLabel = JLabel()
  fun getPreferredHeight(text: String, font: Font, prefWidth: Int): Int {
    fakeLabel.font = font
    val testLabelText = "<html>${text.replace("\n", "<br>")}</html>"
    fakeLabel.text = testLabelText

    val clientProperty = fakeLabel.getClientProperty(BasicHTML.propertyKey)

    val view = (clientProperty as? View) ?: return fakeLabel.preferredSize.height
    // With zero height and a fixed width, the view wraps the text, so its Y span gives the wrapped
    // height.
    view.setSize(prefWidth.toFloat(), 0f)
    return view.getPreferredSpan(View.Y_AXIS).toInt()
  }
}
