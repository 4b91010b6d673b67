/*
 * Builds a vertically stacked Swing panel for an error: a row with an error icon and title beside
 * a link that runs ErrorLinkAction for the given project and connection id. When there is detail
 * text, a second link below it opens a balloon showing that text. All layout is done once, in the
 * constructor.
 */
package com.jetbrains.spark.monitoring.ui.pages

import com.intellij.icons.AllIcons
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageType
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.ui.components.labels.LinkLabel
import com.intellij.ui.scale.JBUIScale
import com.jetbrains.spark.monitoring.util.MessagesBundle
import java.awt.Component
import java.awt.Dimension
import javax.swing.BorderFactory
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.SwingConstants

class ErrorPanel(project: Project, connectionId: String, message: String? = null, e: Throwable?) : JPanel() {
  init {
    this.setLayout(BoxLayout(this, BoxLayout.Y_AXIS))
    val errorIcon = JLabel(
      MessagesBundle.message("error.title") + " ",
      AllIcons.General.Error,
      SwingConstants.LEFT,
    )
    val linkLabel = LinkLabel.create(MessagesBundle.message("error.link"), ErrorLinkAction(project, connectionId))
    val horizontalPanel = JPanel()
    horizontalPanel.setLayout(BoxLayout(horizontalPanel, BoxLayout.X_AXIS))
    horizontalPanel.add(errorIcon)
    horizontalPanel.add(linkLabel)
    // Glue here and at the end splits spare height equally, so the rows stay centred vertically in
    // a taller panel.
    add(Box.createVerticalGlue())
    horizontalPanel.alignmentX = Component.CENTER_ALIGNMENT
    add(horizontalPanel)

    val messagePrefix = if (message != null) "$message " else ""
    // Falls back to the class name when the throwable has no message. For example, message
    // "Timeout" with an IOException whose message is null gives "Timeout Exception:
    // java.io.IOException".
    val exceptionText = if (e != null) "Exception: ${e.message ?: e.javaClass.name}" else ""
    val fullMessage = messagePrefix + exceptionText
    // With no message and no exception the text is empty, so both the spacer and the detail link
    // are left out.
    if (fullMessage.isNotBlank()) {
      add(Box.createRigidArea(Dimension(0, JBUIScale.scale(5))))
      val messageLink = LinkLabel.create(MessagesBundle.message("error.message")) {
        // A new balloon is built on each click and hides on any action or on a click outside it.
        val balloon = JBPopupFactory.getInstance().createHtmlTextBalloonBuilder("<html>$fullMessage</html>", MessageType.ERROR, null)
          .setShowCallout(true)
          .setHideOnAction(true)
          .setHideOnClickOutside(true)
          .createBalloon()
        balloon.showInCenterOf(this@ErrorPanel)
      }
      messageLink.alignmentX = Component.CENTER_ALIGNMENT
      messageLink.border = BorderFactory.createEmptyBorder(0, 5, 0, 5)
      add(messageLink)
    }

    add(Box.createVerticalGlue())
  }
}
