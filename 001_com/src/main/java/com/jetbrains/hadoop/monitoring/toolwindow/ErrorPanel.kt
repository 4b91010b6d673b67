/*
 * Builds a Swing panel showing an error icon and heading beside a link that opens the Hadoop
 * settings for the given connection, with an optional detail message underneath. Vertical glue is
 * added before and after the content, so the whole block stays vertically centered.
 */
package com.jetbrains.hadoop.monitoring.toolwindow

import com.intellij.icons.AllIcons
import com.intellij.openapi.project.Project
import com.intellij.ui.components.labels.LinkLabel
import com.intellij.ui.scale.JBUIScale
import com.jetbrains.hadoop.monitoring.util.HadoopMessagesBundle
import java.awt.Component
import java.awt.Dimension
import javax.swing.BorderFactory
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JLabel
import javax.swing.JPanel

class ErrorPanel(project: Project, connectionId: String, message: String? = null) : JPanel() {
  init {
    layout = BoxLayout(this, BoxLayout.Y_AXIS)

    val errorLabel = JLabel("${HadoopMessagesBundle.message("error.title")} ", AllIcons.General.Error, JLabel.LEFT)
    // The action keeps project and connectionId, so a later click opens the settings for the
    // connection this panel was created for.
    val linkLabel = LinkLabel.create(HadoopMessagesBundle.message("error.link"), Runnable {
      HadoopToolWindowController.openHadoopSettings(project, connectionId)
    })

    val horizontalPanel = JPanel()
    horizontalPanel.layout = BoxLayout(horizontalPanel, BoxLayout.X_AXIS)
    horizontalPanel.add(errorLabel)
    horizontalPanel.add(linkLabel)

    add(Box.createVerticalGlue())
    horizontalPanel.alignmentX = Component.CENTER_ALIGNMENT
    add(horizontalPanel)

    if (message != null) {
      // The gap is scaled for HiDPI, so 5 becomes 10 at 200% scaling.
      add(Box.createRigidArea(Dimension(0, JBUIScale.scale(5))))
      // Wrapping the text in html lets a long message wrap across lines.
      val label = JLabel("<html>$message</html>", JLabel.CENTER)
      label.alignmentX = Component.CENTER_ALIGNMENT
      label.border = BorderFactory.createEmptyBorder(0, 5, 0, 5)
      add(label)

    }
    add(Box.createVerticalGlue())
  }
}
