/*
 * Edits a connection's home path with a text field and a button that fills the field from the
 * supplied detection function. The field starts at "/" and is then overwritten with the
 * connection's stored home path. apply copies the field text into the connection, and isModified
 * compares the two directly. The button runs detection on a pooled thread and returns the result
 * to the UI thread before writing the field.
 */
package com.jetbrains.bigdatatools.sftp.settings.fields

import com.intellij.openapi.project.Project
import com.intellij.ui.components.JBTextField
import com.jetbrains.bigdatatools.common.settings.ModificationKey
import com.jetbrains.bigdatatools.common.settings.fields.WrappedNamedComponent
import com.jetbrains.bigdatatools.util.executeOnPooledThread
import com.jetbrains.bigdatatools.sftp.settings.SftpConnectionData
import com.jetbrains.bigdatatools.sftp.util.SftpMessagesBundle
import java.awt.BorderLayout
import javax.swing.JButton
import javax.swing.JPanel
import javax.swing.SwingUtilities

class HomePathWrappedComponent(key: ModificationKey, initConnData: SftpConnectionData,
                               val project: Project,
                               val autodetectAction: () -> String) : WrappedNamedComponent<SftpConnectionData>(key) {
  /**
   * Falls back to "/" only when the field reports null text. Whatever the user typed is returned
   * unchanged.
   */
  override val value: String
    get() = pathField.text ?: "/"

  override val component: JPanel

  internal val pathField: JBTextField = JBTextField("/")
  private val autodetectField: JButton = JButton(
    SftpMessagesBundle.message("settings.home.autodetect.label"))

  init {
    component = JPanel(BorderLayout())
    component.add(pathField, BorderLayout.CENTER)
    component.add(autodetectField, BorderLayout.LINE_END)

    pathField.text = initConnData.homePath
    // Detection may be slow, so it runs off the UI thread
    autodetectField.addActionListener {
      executeOnPooledThread {
        val detectedPath = autodetectAction()
        // Swing components must be updated on the event dispatch thread, so the detected path is
        // posted there rather than set from the pooled thread.
        SwingUtilities.invokeLater { pathField.text = detectedPath }
      }
    }
  }

  override fun apply(conn: SftpConnectionData) {
    conn.homePath = value
  }

  override fun isModified(conn: SftpConnectionData): Boolean {
    return conn.homePath != value
  }
}
