/*
 * Runs commands and opens SFTP channels over SSH connections that are built from an SshConfig
 * through the platform's SSH UI data. Command execution returns stdout and stderr as a pair. The
 * SFTP command guess builds on that by reading the sftp Subsystem line from the remote
 * sshd_config, optionally under sudo. Other helpers read a channel's sshj client from its private
 * fields, send a stat request that suspends while it polls, and format a config as user@host with
 * an optional port.
 */
package com.jetbrains.bigdatatools.sftp.connection

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.intellij.ssh.ConnectionBuilder
import com.intellij.ssh.RunViaSudoInfo
import com.intellij.ssh.SftpChannelConfig.SftpCommand
import com.intellij.ssh.SftpChannelConfig.SudoCommand
import com.intellij.ssh.channels.SftpChannel
import com.intellij.ssh.config.unified.SshConfig
import com.intellij.ssh.connectionBuilder
import com.intellij.ssh.interactWithSudoOverSsh
import com.intellij.ssh.ui.unified.SshUiData
import com.jetbrains.bigdatatools.rfs.driver.DriverException
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.ErrorResult
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.OkResult
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.SafeResult
import com.jetbrains.bigdatatools.common.util.BdIdeRegistryUtil
import com.jetbrains.bigdatatools.sftp.util.SftpMessagesBundle
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlin.io.readText
import kotlinx.coroutines.delay
import net.schmizz.sshj.sftp.FileAttributes
import net.schmizz.sshj.sftp.PacketType
import net.schmizz.sshj.sftp.Request
import net.schmizz.sshj.sftp.Response
import net.schmizz.sshj.sftp.SFTPClient
import net.schmizz.sshj.sftp.SFTPEngine

internal object PlatformSshUtils {
  /**
   * Uses the same sed extraction as the next constant, but substitutes the extracted path through
   * $(...) and executes it, so the server's configured sftp binary is started directly.
   */
  const val detectAndRunSftpCommandString = "/usr/bin/env sh -c \"\$(cat /etc/ssh/sshd_config | sed -n 's@\\s*Subsystem\\s*sftp\\s*\\([a-z\\/_\\\\-]*\\)\\(.*\\)@\\1@p')\""
  private const val detectSftpCommandString = "/usr/bin/env sh -c \"cat /etc/ssh/sshd_config | sed -n 's@\\s*Subsystem\\s*sftp\\s*\\([a-z\\/_\\\\-]*\\)\\(.*\\)@\\1@p'\""

  fun guessSftpCommand(project: Project?, config: SshConfig, sudoCommand: SudoCommand): SafeResult<String> {
    val (out, err) = execCommand(project, config, detectSftpCommandString, sudoCommand)

    // Any stderr output counts as a failure, even when stdout also holds a path.
    if (err.isNotEmpty())
      return ErrorResult(DriverException(SftpMessagesBundle.message("settings.sftp.command.detect.error") + ": " + err))

    if (out.isEmpty())
      return ErrorResult(DriverException(SftpMessagesBundle.message("settings.sftp.command.detect.error")))

    return OkResult(out)
  }

  fun openSftpChannel(project: Project?, config: SshConfig, command: SftpCommand?): SftpChannel {
    val connection = createBuilder(config, project)
      .withConnectionTimeout(BdIdeRegistryUtil.RFS_DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)

    // The millisecond timeout is turned into whole seconds minus one, so 30000 ms gives 29. Any
    // timeout under 2000 ms ends up as 0 through coerceAtLeast.
    val channel = connection.openFailSafeSftpChannel(
      (BdIdeRegistryUtil.RFS_DEFAULT_TIMEOUT / 1000 - 1).coerceAtLeast(0),
      command)

    // Reading the home path makes the channel talk to the server now, so connection and
    // authentication errors are thrown here instead of at the caller's first use.
    @Suppress("UNUSED_VARIABLE")
    val initialPath = channel.home // force connection exception

    return channel
  }

  fun SftpChannel.getCachedSftpClient(): SFTPClient? {
    // The platform may wrap the real channel; unwrap it via reflection when present
    val holdingField = javaClass.declaredFields.singleOrNull { it.name == "holdingSftpChannel" }
    val holdingChannel = if (holdingField != null)
      holdingField.apply { isAccessible = true }.get(this) as? SftpChannel
    else this
    // Returns null when the field holds no SftpChannel, because the safe call then yields null
    // rather than false. Also returns null when the channel is already closed.
    if (holdingChannel?.isClosed != false) return null
    // The client comes from a private field named sftp; a class without that field gives null
    // rather than an exception.
    val sftp = holdingChannel.javaClass.declaredFields.singleOrNull { it.name == "sftp" } ?: return null
    return sftp.apply { isAccessible = true }.get(holdingChannel) as? SFTPClient
  }

  suspend fun SFTPEngine.statSuspend(path: String): FileAttributes? {
    val request: Request = newRequest(PacketType.STAT).putString(path, subsystem.remoteCharset)
    val promise = request(request)
    // Polls the promise every 5 ms, so the coroutine suspends instead of blocking a thread inside
    // retrieve().
    while (!promise.isFulfilled)
      delay(5L)
    val resp = promise.retrieve() as Response
    // Throws when the server answers with another packet type, such as a STATUS reply for a
    // missing path.
    resp.ensurePacketTypeIs(PacketType.ATTRS)
    return resp.readFileAttributes()
  }

  fun execCommand(project: Project?, config: SshConfig, command: String, sudoCommand: SudoCommand? = null): Pair<String, String> {
    val connectionBuilder = createBuilder(config, project)
    val builder = if (sudoCommand != null) {
      // A random RunViaSudoInfo carries the sudo command and patches the command line. The exec
      // channel is then wrapped by interactWithSudoOverSsh together with the sudo password
      // provider.
      val commandToExecute = RunViaSudoInfo.random().also { it.sudoCommand = sudoCommand.command }
      connectionBuilder.execBuilder(commandToExecute.patchCommand(command))
        .withExecChannelWrapperFactory { interactWithSudoOverSsh(it, commandToExecute, sudoCommand.sudoPasswordStringProvider) }
        .execute()
    }
    else connectionBuilder.execBuilder(command)
      .execute()

    try {
      var errorText = ""
      // Stderr is drained on its own daemon thread while stdout is read here, so a full stderr
      // pipe cannot stall the remote process. The join() call also makes errorText's write visible
      // to this thread.
      val errorReader = thread(isDaemon = true) { errorText = builder.errorStream.reader(Charsets.UTF_8).use { it.readText() } }
      val resultText = builder.inputStream.reader(Charsets.UTF_8).use { it.readText() }
      errorReader.join()
      // Returns stdout first, then stderr.
      return Pair(resultText, errorText)
    }
    finally {
      // Runs even when reading fails, so the exec process is always released.
      builder.destroy()
    }
  }

  private fun createBuilder(config: SshConfig, project: Project?): ConnectionBuilder {
    val sshUiData = SshUiData(config)
    return sshUiData.connectionBuilder(project)
  }
}

@NlsSafe
fun SshConfig.toAuthorityString(): String {
  // Port 22 is left out, so port 2222 gives user@host:2222 while port 22 gives user@host.
  val portInfo = if (port == 22) "" else ":$port"
  return "$username@$host$portInfo"
}
