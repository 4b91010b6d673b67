/*
 * Shows the SFTP command detected for a connection as a read-only label next to the field's name,
 * and writes it back into the connection data. A missing command is displayed as the localized
 * "undefined path" message. apply and isModified turn that message back into null before storing
 * or comparing.
 */
package com.jetbrains.bigdatatools.sftp.settings.fields

import com.intellij.ui.components.JBLabel
import com.intellij.util.ui.UIUtil
import com.jetbrains.bigdatatools.common.settings.ModificationKey
import com.jetbrains.bigdatatools.common.settings.fields.WrappedNamedComponent
import com.jetbrains.bigdatatools.common.ui.MigPanel
import com.jetbrains.bigdatatools.sftp.settings.SftpConnectionData
import com.jetbrains.bigdatatools.sftp.util.SftpMessagesBundle

class DetectedPathWrappedComponent(key: ModificationKey, initConnData: SftpConnectionData) : WrappedNamedComponent<SftpConnectionData>(key) {
  /**
   * Falls back to "/" only if the label's text is null. The undefined-path message is returned as
   * is.
   */
  override val value: String
    get() = detectedSftpCommand.text ?: "/"

  override val component: MigPanel
  val detectedSftpCommand = JBLabel(initConnData.detectedSftpCommand ?: SftpMessagesBundle.message("settings.undefined.path")).apply {
    setFontColor(UIUtil.FontColor.BRIGHTER)
  }

  init {
    val detectedCommandPanel = MigPanel()
    detectedCommandPanel.row(labelComponent, detectedSftpCommand)
    component = detectedCommandPanel
  }

  override fun apply(conn: SftpConnectionData) {
    // If the label shows the undefined-path message, null is stored. A connection without a
    // detected command therefore keeps null rather than the display text.
    conn.detectedSftpCommand = value.takeIf { it != SftpMessagesBundle.message("settings.undefined.path") }
  }

  override fun isModified(conn: SftpConnectionData): Boolean {
    // Uses the same mapping as apply, so a connection with a null command and a label showing the
    // undefined-path message is not reported as modified.
    return conn.detectedSftpCommand != value.takeIf { it != SftpMessagesBundle.message("settings.undefined.path") }
  }
}
