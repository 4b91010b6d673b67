// Stand-in for the host's remote SDK plug-in, written from this project's calls.
package com.jetbrains.plugins.remotesdk.console

import com.intellij.openapi.project.Project
import com.intellij.remote.RemoteCredentials
import com.intellij.remote.RemoteSdkException
import com.intellij.ssh.channels.ShellChannel
import com.intellij.ssh.connectionBuilder
import com.intellij.ssh.process.SshShellProcess
import org.jetbrains.plugins.terminal.AbstractTerminalRunner
import org.jetbrains.plugins.terminal.ShellStartupOptions
import java.nio.charset.Charset

/** A terminal runner whose shell runs on an SSH host. */
open class SshTerminalDirectRunner(project: Project?, private val data: RemoteCredentials?, val charset: Charset?) :
  AbstractTerminalRunner<SshShellProcess>(project) {
  override val defaultTabTitle: String
    get() = data?.let { "${it.userName}@${it.host}" } ?: "SSH"

  @Throws(RemoteSdkException::class)
  protected fun createShellChannel(): ShellChannel {
    val credentials = data ?: throw RemoteSdkException("No SSH configuration", null)
    return try {
      credentials.connectionBuilder(project).openShellChannel()
    }
    catch (e: Exception) {
      throw RemoteSdkException(e.message ?: e.toString(), e)
    }
  }

  @Throws(RemoteSdkException::class)
  open fun getShellChannel(): ShellChannel = createShellChannel()

  override fun createProcess(options: ShellStartupOptions): SshShellProcess = SshShellProcess(getShellChannel())

  /** Types `cd <directory>` into the shell. */
  fun issueCdCommand(channel: ShellChannel, directory: String) {
    channel.send("cd '" + directory.replace("'", "'\\''") + "'\n")
  }
}
