/*
 * Builds the settings page for an SFTP connection and its connection test. The test runs in a
 * fixed order. Validation errors from the settings customizer end it at once. When sudo is on and
 * no custom SFTP command is given, the SFTP command is detected over SSH and written back into
 * that same customizer. A test driver is then created, registered with the test's disposable and
 * refreshed, and the result is reported through callback.
 */
package com.jetbrains.bigdatatools.sftp.settings

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.ssh.SftpChannelConfig
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.ErrorResult
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.OkResult
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionConfigurable
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionTesting
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionTestingSession
import com.jetbrains.bigdatatools.common.settings.defaultui.ConnectionError
import com.jetbrains.bigdatatools.common.settings.defaultui.ConnectionSuccessful
import com.jetbrains.bigdatatools.common.settings.defaultui.connectionError
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.bigdatatools.sftp.connection.PlatformSshUtils
import com.jetbrains.bigdatatools.sftp.rfs.driver.SftpDialogProviderImpl
import com.jetbrains.bigdatatools.sftp.rfs.driver.SftpDriver
import com.jetbrains.bigdatatools.sftp.util.SftpMessagesBundle

import icons.BigdatatoolsSftpIcons

class SftpConnectionConfigurable(connectionData : SftpConnectionData,
                                 project: Project) : ConnectionConfigurable<SftpConnectionData>(connectionData, project, BigdatatoolsSftpIcons.Sftp) {
  private val settingsCustomizer = SftpSettingsCustomizer(project,
                                                          connectionData,
                                                          disposable)

  override fun createSettingsCustomizer(): SftpSettingsCustomizer = settingsCustomizer

  override fun createConnectionTesting(): ConnectionTesting<SftpConnectionData> {
    return object : ConnectionTesting<SftpConnectionData>() {
      override fun ConnectionTestingSession<SftpConnectionData>.testConnection() {
        val conn = testConnectionData

        // Validation errors stop the test before any SSH work or driver creation starts.
        val validationInfo = settingsCustomizer.validationErrors
        if (validationInfo.isNotEmpty()) {
          callback(connectionError(validationInfo))
          return
        }
        val dialogProvider = SftpDialogProviderImpl(modalityState)

        // Detection runs even with custom commands enabled if the custom SFTP command is empty. A
        // non-empty custom command skips it.
        if (conn.useSudo &&  (!conn.useCustomCommands || conn.customSftpCommand.isEmpty())){
          // When no SSH config matches sshId, detection is skipped without an error and driver
          // creation below still proceeds.
          conn.getSshConfig(project)?.let {sshConfig ->
            val sudoPasswordStringProvider = dialogProvider.sudoPasswordStringProvider(project, connectionData)
            // The custom sudo command applies only when useCustomCommands is set, otherwise plain
            // sudo is used.
            val sudoCommand = if (conn.useCustomCommands) conn.customSudoCommand else "sudo"
            when (val result = PlatformSshUtils.guessSftpCommand(
              project,
              sshConfig,
              SftpChannelConfig.SudoCommand(sudoCommand, sudoPasswordStringProvider))) {
              is OkResult -> {
                settingsCustomizer.setDetectedSftpCommand(result.result)
              }
              is ErrorResult -> {
                // The bundled message is used when the exception or its message is null.
                callback(ConnectionError(result.exception, result.exception?.message ?: SftpMessagesBundle.message("settings.sftp.command.detect.error")))
                return
              }
            }
          }
        }

        val driver = try {
          (conn.createDriver(project, true) as SftpDriver).also {
            // The modality state is replaced with the testing session's own, overriding the
            // default one set in createDriverImpl.
            it.dialogProvider.modalityState = modalityState
            // The driver becomes a child of testDisposable and is disposed together with it.
            Disposer.register(testDisposable, it)
          }
        }
        catch (t: Throwable) {
          callback(ConnectionError(t, MessagesBundle.message("driver.create.error")))
          return
        }
        // Both checks run on their own, so a status that is neither connected nor failed produces
        // no callback.
        val status = driver.refreshConnection(false)
        if (status.isConnected)
          callback(ConnectionSuccessful())
        if (status.isFailed)
          callback(ConnectionError(status.exception))
      }
    }
  }
}
