/*
 * Mutable settings of one SFTP connection, each with a default so the class can be built with no
 * arguments. It also acts as the factory for what uses the connection: an SFTP driver, its
 * settings page, icon and statistics driver type. SSH host settings are not stored here but looked
 * up by sshId in the platform SSH config manager.
 */
package com.jetbrains.bigdatatools.sftp.settings

import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.project.Project
import com.intellij.ssh.config.unified.SshConfig
import com.intellij.ssh.config.unified.SshConfigManager
import com.jetbrains.bigdatatools.rfs.settings.RemoteFsDriverProvider
import com.jetbrains.bigdatatools.common.rfs.statistics.DriverType
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionConfigurable
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionGroup
import com.jetbrains.bigdatatools.sftp.rfs.driver.SftpDialogProviderImpl
import com.jetbrains.bigdatatools.sftp.rfs.driver.SftpDriver

import icons.BigdatatoolsSftpIcons

import javax.swing.Icon

/**
 * detectedSftpCommand starts as null and is filled by the connection test's detection.
 * customSudoCommand defaults to sudo, the same command used when custom commands are off.
 */
class SftpConnectionData(var sshId: String = "",
                         var homePath: String = "/",
                         var useSudo: Boolean = false,
                         var suggestSudo: Boolean = true,
                         var useSshPasswordForSudo: Boolean = true,
                         var detectedSftpCommand: String? = null,
                         var useCustomCommands: Boolean = false,
                         var customSftpCommand: String = "",
                         var customSudoCommand: String = "sudo") : RemoteFsDriverProvider() {
  override fun createDriverImpl(project: Project?,
                                isTest: Boolean): SftpDriver {
    // Every driver built here gets a dialog provider with the default modality state. The
    // connection test swaps it for its own afterward.
    return SftpDriver(project, this, isTest = isTest, dialogProvider = SftpDialogProviderImpl(ModalityState.defaultModalityState()))
  }

  override fun getIcon(): Icon = BigdatatoolsSftpIcons.Sftp

  override fun createConfigurable(project: Project,
                                  parentGroup: ConnectionGroup): ConnectionConfigurable<SftpConnectionData> {
    return SftpConnectionConfigurable(this, project)
  }

  override fun rfsDriverType(): DriverType {
    return DriverType.SFTP
  }

  /**
   * Returns null when no SSH configuration is registered under sshId.
   */
  fun getSshConfig(project: Project?): SshConfig? {
    return SshConfigManager.getInstance(project).findConfigById(sshId)

  }
}
