/*
 * Supplies the sudo password for an SSH session, first from the stored credentials and then from a
 * dialog. The stored password is tried only when the connection uses password authentication, is
 * set to reuse the SSH password for sudo, and no wrong password has been reported. Once those
 * checks fail or the stored password is null or empty, the call falls through to the dialog
 * provider. The asked flag records whether the dialog has been shown.
 */
package com.jetbrains.bigdatatools.sftp.rfs.driver

import com.intellij.openapi.application.ModalityState
import com.intellij.remote.AuthType
import com.intellij.remote.RemoteCredentials
import com.intellij.ssh.DialogSshSudoPasswordStringProvider
import com.intellij.ssh.PasswordStringProvider
import com.jetbrains.bigdatatools.sftp.settings.SftpConnectionData

class TryCredentialsThenDialogSshSudoPasswordProvider(val connectionData: SftpConnectionData,
                                                      private val remoteCredentials: RemoteCredentials,
                                                      modalityState: ModalityState = ModalityState.defaultModalityState()) :
  PasswordStringProvider {
  private val dialogSshSudoPasswordStringProvider = DialogSshSudoPasswordStringProvider(connectionData.name, modalityState)

  private var asked: Boolean = false


  override fun provide(tellThatPreviousPasswordWasWrong: Boolean): String? {
    // With PASSWORD auth and useSshPasswordForSudo true, a first call with false returns the
    // stored password, while a later call with true goes to the dialog.
    val canUseDialogPasswordIfEmpty = tellThatPreviousPasswordWasWrong ||
                                      remoteCredentials.authType != AuthType.PASSWORD ||
                                      !connectionData.useSshPasswordForSudo

    if (!canUseDialogPasswordIfEmpty) {
      val password = remoteCredentials.password
      if (!password.isNullOrEmpty())
        return password
    }

    // The first dialog prompt passes false, because a rejection reported at that point concerns
    // the stored password, not anything typed in the dialog.
    if (!asked) {
      asked = true
      return dialogSshSudoPasswordStringProvider.provide(false)
    }
    return dialogSshSudoPasswordStringProvider.provide(tellThatPreviousPasswordWasWrong)
  }

  override fun previousPasswordWasWrong() {
    // Reports are forwarded only after the dialog has been used, so a rejected stored password
    // does not mark the dialog as wrong.
    if (asked)
      dialogSshSudoPasswordStringProvider.previousPasswordWasWrong()
  }
}
