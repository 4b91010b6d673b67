package com.jetbrains.bigdatatools.sftp.connection

import com.intellij.openapi.project.Project
import com.intellij.ssh.config.unified.SshConfig
import com.intellij.ssh.config.unified.SshConfigManager
import kotlin.Pair

/**
 * Class to execute shell commands on a remote host.
 * @param project the current IDEA project
 * @param configId id of the managed unified SSH configuration for the remote host
 */
class CommandExecutor(val project: Project?, val configId: String) {

  private fun getConfig(): SshConfig? {
    return SshConfigManager.getInstance(project).findConfigById(configId)
  }

  /**
   * Returns null when no SSH configuration matches configId; otherwise returns the pair produced
   * by execCommand for this command.
   */
  fun execute(command: String): Pair<String, String>? {
    val config = getConfig()
    return config?.let {
      PlatformSshUtils.execCommand(project, it, command)
    }
  }
}
