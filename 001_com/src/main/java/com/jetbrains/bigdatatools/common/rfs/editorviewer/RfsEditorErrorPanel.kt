/*
 * Shows a centered label with the localized error text made from the exception's message, or from
 * its toString when the message is null, inside an empty 10-pixel border.
 */
package com.jetbrains.bigdatatools.common.rfs.editorviewer

import com.intellij.ui.components.JBLabel
import com.intellij.util.ui.JBUI
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import java.awt.BorderLayout
import javax.swing.JPanel
import javax.swing.SwingConstants

/**
 * Shown instead of the folder tree when the folder cannot be read.
 */
class RfsEditorErrorPanel(exception: Throwable, val editor: RfsTreeTableViewerEditor) : JPanel(BorderLayout()) {
  init {
    border = JBUI.Borders.empty(10)
    val message = exception.message ?: exception.toString()
    add(JBLabel(MessagesBundle.message("file.viewer.error", message), SwingConstants.CENTER), BorderLayout.CENTER)
  }
}
