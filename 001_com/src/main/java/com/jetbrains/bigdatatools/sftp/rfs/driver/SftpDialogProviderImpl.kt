/*
 * Implements the sudo dialogs with IntelliJ UI: a three-button prompt whose exit code is turned
 * back into a ShowSudoDialogResult, and a password provider chosen by whether the connection's SSH
 * config yields credentials. The current modalityState is handed to whichever password provider is
 * built, so a later change to it only affects providers created afterwards.
 */
package com.jetbrains.bigdatatools.sftp.rfs.driver

import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogBuilder
import com.intellij.openapi.util.NlsContexts
import com.intellij.ssh.DialogSshSudoPasswordStringProvider
import com.intellij.ssh.PasswordStringProvider
import com.intellij.ui.components.JBLabel
import com.jetbrains.bigdatatools.common.settings.defaultui.UiUtil
import com.jetbrains.bigdatatools.common.ui.MigPanel
import com.jetbrains.bigdatatools.sftp.settings.SftpConnectionData
import com.jetbrains.bigdatatools.sftp.util.SftpMessagesBundle
import java.awt.event.ActionEvent
import javax.swing.AbstractAction

class SftpDialogProviderImpl(override var modalityState: ModalityState) : SftpDialogProvider {
  override fun sudoPasswordStringProvider(project: Project?, connectionData: SftpConnectionData):
    PasswordStringProvider {
    // A null SSH config gives null credentials, which selects the dialog-only provider keyed by
    // the connection name.
    val credentials = connectionData.getSshConfig(project)?.copyToCredentials()
    return when (credentials) {
      null -> DialogSshSudoPasswordStringProvider(connectionData.name, modalityState)
      else -> TryCredentialsThenDialogSshSudoPasswordProvider(connectionData, credentials, modalityState)
    }
  }

  override fun showSuggestSudoDialog(project: Project?, permissionDeniedMessage: @NlsContexts.Label String): ShowSudoDialogResult {
    val b = DialogBuilder(project)
    b.setTitle(
      SftpMessagesBundle.message("dialog.sftp.sudo.suggest.title")
    )

    b.addAction(object : AbstractAction(SftpMessagesBundle.message("dialog.sftp.sudo.suggest.answer.once")) {
      init {
        // Marks the once answer as the dialog's default button.
        putValue("DefaultAction", true)
      }

      override fun actionPerformed(e: ActionEvent?) {
        b.dialogWrapper.close(ShowSudoDialogResult.ONCE.exitCode)
      }
    })

    b.addAction(object : AbstractAction(SftpMessagesBundle.message("dialog.sftp.sudo.suggest.answer.never")) {
      override fun actionPerformed(e: ActionEvent?) {
        b.dialogWrapper.close(ShowSudoDialogResult.NEVER.exitCode)
      }
    })

    b.addAction(object : AbstractAction(SftpMessagesBundle.message("dialog.sftp.sudo.suggest.answer.always")) {
      override fun actionPerformed(e: ActionEvent?) {
        b.dialogWrapper.close(ShowSudoDialogResult.ALWAYS.exitCode)
      }
    })

    val centerPanel = MigPanel(UiUtil.insets10FillXHidemode3).apply {
      block(JBLabel(permissionDeniedMessage))
      block(JBLabel(SftpMessagesBundle.message("dialog.sftp.sudo.suggest.message")))
    }

    b.setCenterPanel(centerPanel)

    // Blocks until the dialog closes; no button produces NOT_NOW, so that answer is reached only
    // through the cancel exit code, as when the dialog is dismissed.
    val exitCode = b.show()
    // Maps the exit code back to its enum entry; a code matching no entry makes first throw
    // NoSuchElementException.
    return ShowSudoDialogResult.values().first { it.exitCode == exitCode }
  }
}
