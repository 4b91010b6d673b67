/*
 * Declares the UI hooks an SFTP driver uses to offer sudo after a permission error and to obtain a
 * sudo password.
 */
package com.jetbrains.bigdatatools.sftp.rfs.driver

import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsContexts
import com.intellij.ssh.PasswordStringProvider
import com.jetbrains.bigdatatools.sftp.settings.SftpConnectionData

interface SftpDialogProvider {
  fun showSuggestSudoDialog(project: Project?, permissionDeniedMessage: @NlsContexts.Label String): ShowSudoDialogResult
  fun sudoPasswordStringProvider(project: Project?, connectionData: SftpConnectionData): PasswordStringProvider
  /**
   * Modality the dialogs run under; mutable so callers can change it.
   */
  var modalityState: ModalityState
}
