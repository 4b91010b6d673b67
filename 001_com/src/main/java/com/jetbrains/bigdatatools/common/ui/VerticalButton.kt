/*
 * A non-focusable, transparent rollover button that is drawn with the tool window stripe UI and
 * always reports the left anchor.
 */
package com.jetbrains.bigdatatools.common.ui

import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.wm.ToolWindowAnchor
import com.intellij.openapi.wm.impl.AnchoredButton
import com.intellij.toolWindow.StripeButtonUi
import com.intellij.ui.RelativeFont
import com.intellij.ui.scale.JBUIScale
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.StartupUiUtil

import javax.swing.Icon

class VerticalButton(@NlsContexts.Button text: String, icon: Icon, selected: Boolean) : AnchoredButton(text, icon, selected) {
  override fun getAnchor(): ToolWindowAnchor = ToolWindowAnchor.LEFT

  override fun getMnemonic2(): Int = 0

  override fun updateUI() {
    // This runs on every look-and-feel change, so the stripe UI and the label-based font, shifted
    // by the StripeButton.fontSizeOffset resource (0 if unset), are reapplied each time.
    setUI(StripeButtonUi())
    font = RelativeFont.NORMAL.fromResource("StripeButton.fontSizeOffset", 0, JBUIScale.scale(11.0f))
      .derive(StartupUiUtil.getLabelFont())
  }

  init {
    isFocusable = false
    // The padding is 5 on the top, left and right, with none at the bottom.
    border = JBUI.Borders.empty(5, 5, 0, 5)
    isRolloverEnabled = true
    isOpaque = false
  }
}
