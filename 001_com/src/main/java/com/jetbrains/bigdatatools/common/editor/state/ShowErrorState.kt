/*
 * Replaces the editor's main panel contents with one centered error message in a larger font, and
 * titles the tab with the file name through the message bundle. Nothing is built or held beyond
 * the label, so entering can be repeated and exiting has nothing to release.
 */
package com.jetbrains.bigdatatools.common.editor.state

import com.jetbrains.bigdatatools.common.editor.BdiDecoratableEditor
import com.jetbrains.bigdatatools.common.util.MessagesBundle

import java.awt.BorderLayout

import javax.swing.JLabel
import javax.swing.SwingConstants

import org.jetbrains.annotations.Nls

class ShowErrorState(
  val editor: BdiDecoratableEditor,
  @Nls message: String,
  private val fileName: String,
) : EditorPanelState {

  private val label = JLabel(message).also {
    val defaultFont = it.font
    // Keeps the default style and adds 8 to the size, so a 13-point font becomes 21.
    it.font = defaultFont.deriveFont(defaultFont.style, (defaultFont.size + 8).toFloat())
    it.horizontalAlignment = SwingConstants.CENTER
  }

  override fun tabTitle(): String {
    return MessagesBundle.message("rfs.editor.error.state.tab", fileName)
  }

  override fun isValid(): Boolean {
    return true
  }

  override fun enterState() {
    editor.mainPanel.removeAll()
    editor.mainPanel.add(label, BorderLayout.CENTER)
  }

  /**
   * The label stays in the panel until another state clears it.
   */
  override fun exitState() {

  }
}
