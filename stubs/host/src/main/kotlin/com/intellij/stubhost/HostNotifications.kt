// Stand-in for the IDE host, written from this project's calls.
package com.intellij.stubhost

import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import java.awt.BorderLayout
import java.awt.Color
import java.awt.FlowLayout
import java.awt.Font
import java.awt.Frame
import java.awt.GraphicsEnvironment
import javax.swing.BorderFactory
import javax.swing.JButton
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextArea
import javax.swing.JWindow
import javax.swing.SwingUtilities
import javax.swing.Timer

/**
 * Shows notifications as balloons in the bottom right corner of the active project window: title, text, a button for each
 * of the notification's actions and a close button. Information closes by itself after ten seconds.
 */
object HostNotifications {
  private const val MAX_SHOWN = 5
  private val shown = ArrayList<JWindow>()

  @JvmStatic
  fun show(notification: Notification) {
    if (GraphicsEnvironment.isHeadless()) return
    SwingUtilities.invokeLater {
      val frames = Frame.getFrames().filter { it.isShowing }
      val frame = frames.firstOrNull { it.isActive } ?: frames.firstOrNull() ?: return@invokeLater
      val balloon = JWindow(frame)
      balloon.rootPane.putClientProperty(Notification::class.java, notification)
      val close = { close(balloon) }
      val panel = JPanel(BorderLayout(6, 4))
      val color = if (notification.type == NotificationType.ERROR) Color(0xC0, 0x40, 0x40) else Color.GRAY
      panel.border = BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(color),
                                                        BorderFactory.createEmptyBorder(6, 8, 6, 8))
      if (notification.title.isNotBlank()) {
        panel.add(JLabel(notification.title).apply { font = font.deriveFont(Font.BOLD) }, BorderLayout.NORTH)
      }
      panel.add(JTextArea(notification.content, 0, 36).apply {
        isEditable = false
        lineWrap = true
        wrapStyleWord = true
        isOpaque = false
      }, BorderLayout.CENTER)
      val buttons = JPanel(FlowLayout(FlowLayout.LEFT, 4, 0))
      for (action in notification.actions) {
        val presentation = action.templatePresentation.clone()
        buttons.add(JButton(presentation.text).apply {
          addActionListener {
            close()
            ActionUi.perform(action, presentation, "Notification", frame, null)
          }
        })
      }
      buttons.add(JButton("Close").apply { addActionListener { close() } })
      panel.add(buttons, BorderLayout.SOUTH)
      balloon.contentPane.add(panel)
      balloon.pack()
      if (shown.size >= MAX_SHOWN) close(shown.first())
      shown += balloon
      place(frame)
      balloon.isVisible = true
      // Expiry here depends only on the type: information balloons close after ten seconds and the
      // others stay until closed. The platform decides this by the notification group's display
      // type instead.
      if (notification.type == NotificationType.INFORMATION) Timer(10_000) { close() }.apply { isRepeats = false; start() }
    }
  }

  /** Closes the balloon of the notification, as it expired. */
  @JvmStatic
  fun expire(notification: Notification) = SwingUtilities.invokeLater {
    shown.filter { it.rootPane.getClientProperty(Notification::class.java) === notification }.forEach { close(it) }
  }

  private fun close(balloon: JWindow) {
    balloon.dispose()
    if (shown.remove(balloon)) shown.firstOrNull()?.let { place(it.owner as Frame) }
  }

  /** Stacks the balloons upwards from the bottom right corner of the window. */
  private fun place(frame: Frame) {
    var bottom = frame.y + frame.height - 40
    for (balloon in shown.asReversed()) {
      balloon.setLocation(frame.x + frame.width - balloon.width - 16, bottom - balloon.height)
      bottom -= balloon.height + 6
    }
  }
}
