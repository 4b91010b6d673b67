/*
 * Stacks, centered between two vertical glues, an error title, the error text if there is any, and
 * a link that runs the given callback.
 */
package com.jetbrains.bigdatatools.common.monitoring.toolwindow

import com.intellij.icons.AllIcons
import com.intellij.ui.components.labels.LinkLabel
import com.intellij.util.ui.JBUI
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import java.awt.Component
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.SwingConstants

/**
 * Shown in place of a page whose data failed to load: the error and a link (to the connection settings).
 */
class ErrorPanel(e: Throwable?, onClick: () -> Unit) : JPanel() {
  init {
    layout = BoxLayout(this, BoxLayout.Y_AXIS)
    add(Box.createVerticalGlue())
    add(JLabel(MessagesBundle.message("monitoring.error.title"), AllIcons.General.Error, SwingConstants.LEFT).apply {
      alignmentX = Component.CENTER_ALIGNMENT
    })
    // Uses the message, or the class name when there is none; no text label is added when e is
    // null.
    val text = e?.let { it.message ?: it.javaClass.name }
    if (text != null) {
      // The html wrapper lets long text wrap, and "<" is escaped so the message is not read as
      // markup.
      add(JLabel("<html>${text.replace("<", "&lt;")}</html>", SwingConstants.CENTER).apply {
        alignmentX = Component.CENTER_ALIGNMENT
        border = JBUI.Borders.empty(5)
      })
    }
    add(LinkLabel.create(MessagesBundle.message("monitoring.error.link")) { onClick() }.apply {
      alignmentX = Component.CENTER_ALIGNMENT
    })
    add(Box.createVerticalGlue())
  }
}
