/*
 * Caches the SSH shell channel behind a lock so it is created at most once per runner, and sends a
 * cd into canonicalPath whenever a terminal process is created. Calling connect() before the
 * terminal session starts means the channel already exists when createProcess runs, so the
 * directory change is issued.
 */
package com.jetbrains.bigdatatools.sftp.rfs.actions

import com.intellij.openapi.project.Project
import com.intellij.remote.RemoteCredentials
import com.intellij.remote.RemoteSdkException
import com.intellij.ssh.channels.ShellChannel
import com.intellij.ssh.process.SshShellProcess
import com.jetbrains.plugins.remotesdk.console.SshTerminalDirectRunner
import org.jetbrains.plugins.terminal.ShellStartupOptions
import java.nio.charset.Charset

/**
 * This direct runner for ssh makes sure that we keep the ssh channel instance and reuse it rather than reconnect every time.
 */
class BdtSshTerminalCachingRunner(
  project: Project?,
  data: RemoteCredentials?,
  charset: Charset?,
  val canonicalPath: String
) : SshTerminalDirectRunner(project, data, charset) {
  private val myChannelLock = Object()
  @Volatile
  var cachedChannel: ShellChannel? = null
    private set

  @Throws(RemoteSdkException::class)
  fun connect() {
    getShellChannel()
  }

  @Throws(RemoteSdkException::class)
  override fun getShellChannel(): ShellChannel {
    // The lock makes check-and-create atomic, so concurrent callers share one channel. The
    // volatile field lets createProcess read it without taking the lock.
    return synchronized(myChannelLock) {
      cachedChannel ?: createShellChannel().also { cachedChannel = it }
    }
  }

  override fun createProcess(options: ShellStartupOptions): SshShellProcess {
    val process = super.createProcess(options)

    val directory = canonicalPath
    // The cd is sent only if a channel has already been cached, for example by connect().
    // Otherwise no directory change is issued.
    cachedChannel?.let { issueCdCommand(it, directory) }

    return process
  }
}
