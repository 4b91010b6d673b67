package com.intellij.bigdatatools.visualization.charts.settings.ui

import com.intellij.openapi.actionSystem.ex.ActionButtonLook
import java.awt.Graphics
import javax.swing.JComponent

/**
 * Flat look for the small buttons inside tokens: no border, so the token's own border frames them.
 */
class TokenActionButtonLook : ActionButtonLook() {
  override fun paintBorder(g: Graphics, component: JComponent, state: Int) = Unit

  companion object {
    val TOKEN_LOOK = TokenActionButtonLook()
  }
}
