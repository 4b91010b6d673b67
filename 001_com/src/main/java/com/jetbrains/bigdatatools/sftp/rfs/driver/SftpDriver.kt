/*
 * Implements the file-system driver over an SFTP channel opened from the connection's SSH
 * configuration. doRefreshConnection opens the channel, with a custom or sudo-wrapped server
 * command when configured, and reads the remote user and group ids. File operations get the
 * channel through channel(), which reconnects when it is missing or closed, and map paths with
 * toSftpPath. On a permission error, askSudoOnFailure can ask the user and return a separate
 * driver that uses sudo.
 */
package com.jetbrains.bigdatatools.sftp.rfs.driver

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.ssh.SftpChannelConfig
import com.intellij.ssh.channels.SftpChannel
import com.intellij.ssh.config.unified.SshConfig
import com.jetbrains.bigdatatools.common.rfs.copypaste.model.RfsCopyMoveContext
import com.jetbrains.bigdatatools.common.rfs.driver.ConnectedConnectionStatus
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.DriverBase
import com.jetbrains.bigdatatools.common.rfs.driver.DriverConnectionStatus
import com.jetbrains.bigdatatools.common.rfs.driver.FailedConnectionStatus
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.ErrorResult
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.OkResult
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.SafeResult
import com.jetbrains.bigdatatools.common.rfs.tree.node.RfsDriverTreeNodeBuilder
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.bigdatatools.rfs.driver.DriverException
import com.jetbrains.bigdatatools.sftp.connection.PlatformSshUtils
import com.jetbrains.bigdatatools.sftp.connection.toAuthorityString
import com.jetbrains.bigdatatools.sftp.rfs.SftpFileRfsTreeNode
import com.jetbrains.bigdatatools.sftp.settings.SftpConnectionData
import com.jetbrains.bigdatatools.sftp.util.SftpMessagesBundle
import icons.BigdatatoolsSftpIcons
import net.schmizz.sshj.sftp.Response
import net.schmizz.sshj.sftp.SFTPException
import java.io.OutputStream
import javax.swing.Icon

/**
 * Driver over the SFTP channel of an SSH configuration of the IDE; paths are relative to the connection's home path.
 * With `useSudo` the channel runs the SFTP server command through sudo.
 */
class SftpDriver(override val project: Project?,
                 override val connectionData: SftpConnectionData,
                 val isTest: Boolean = false,
                 val dialogProvider: SftpDialogProvider = SftpDialogProviderImpl(
                   com.intellij.openapi.application.ModalityState.defaultModalityState())) : DriverBase() {
  /**
   * Volatile because file operations read it without a lock from several threads while the
   * synchronized refresh replaces it.
   */
  @Volatile
  private var channel: SftpChannel? = null

  /** The user the server runs the SFTP session as, and its groups: they give the files' permissions. */
  @Volatile
  var userId: Int? = null
    /**
     * Parsed from the first line of `id -u; id -G`; null when the command fails or the line is not
     * a number.
     */
    private set

  /**
   * From the second output line, split on single spaces; tokens that are not numbers are dropped,
   * e.g. "1000 4 27" gives [1000, 4, 27].
   */
  @Volatile
  var groupIds: List<Int>? = null
    private set

  val sshConfig: SshConfig?
    get() = connectionData.getSshConfig(project)

  override val icon: Icon
    get() = BigdatatoolsSftpIcons.Sftp

  override val treeNodeBuilder: RfsDriverTreeNodeBuilder = object : RfsDriverTreeNodeBuilder() {
    override fun createNode(project: Project, path: RfsPath, driver: Driver) = SftpFileRfsTreeNode(project, path, driver)
  }

  fun toSftpPath(path: RfsPath): String {
    // Trailing slashes are trimmed so joining never gives a double slash. With homePath
    // "/home/u/", elements [a, b] map to "/home/u/a/b" and root maps to "/home/u". An empty home
    // maps root to "/" and [a, b] to "/a/b".
    val home = connectionData.homePath.trimEnd('/')
    return if (path.isRoot) home.ifEmpty { "/" } else home + "/" + path.elements.joinToString("/")
  }

  /**
   * The authority part is left empty when no SSH config is found.
   */
  fun getExternalPath(path: RfsPath): String = "sftp://" + (sshConfig?.toAuthorityString() ?: "") + toSftpPath(path)

  /**
   * Returns null when sudo is off and no non-blank custom command applies; otherwise a command,
   * wrapped in sudo when useSudo is set.
   */
  private fun sftpCommand(config: SshConfig): SftpChannelConfig.SftpCommand? {
    // A custom command counts only when custom commands are enabled and it is not blank.
    val custom = connectionData.customSftpCommand.takeIf { connectionData.useCustomCommands && it.isNotBlank() }
    if (!connectionData.useSudo) return custom?.let { SftpChannelConfig.SftpCommand(it) }
    // The sudo program is the custom sudo command only in custom mode, otherwise plain "sudo"; the
    // password comes from the dialog provider.
    val sudoCommand = SftpChannelConfig.SudoCommand(if (connectionData.useCustomCommands) connectionData.customSudoCommand else "sudo",
                                                    dialogProvider.sudoPasswordStringProvider(project, connectionData))
    // Order of choice: custom command, then a previously detected absolute path, else a guess over
    // SSH. The guess is stored in connectionData so later connections skip it, and a failed guess
    // throws out of the refresh.
    val command = custom ?: connectionData.detectedSftpCommand?.takeIf { it.startsWith("/") }
                  ?: PlatformSshUtils.guessSftpCommand(project, config, sudoCommand).resultOrThrow().trim().also {
                    connectionData.detectedSftpCommand = it
                  }
    return SftpChannelConfig.SftpCommand(command, sudoCommand)
  }

  @Synchronized
  override fun doRefreshConnection(calledByUser: Boolean) {
    // Without a selected SSH config, refresh fails with a DriverException before any channel is
    // opened.
    val config = sshConfig ?: throw DriverException(MessagesBundle.message("settings.validator.ssh.config.not.selected"))
    // An open channel is kept: other threads may be using it
    if (channel?.isClosed != false) channel = PlatformSshUtils.openSftpChannel(project, config, sftpCommand(config))
    // Both ids come from one remote command. Any failure gives an empty list, leaving both ids
    // null, and does not fail the refresh.
    val ids = try {
      PlatformSshUtils.execCommand(project, config, "id -u; id -G").first.lines()
    }
    catch (e: Exception) {
      emptyList()
    }
    userId = ids.getOrNull(0)?.trim()?.toIntOrNull()
    groupIds = ids.getOrNull(1)?.trim()?.split(" ")?.mapNotNull { it.toIntOrNull() }
  }

  /**
   * Checks without reconnecting. It reports failure when there is no channel, when the channel is
   * closed, or when the home path is not a directory on the server.
   */
  override fun doIsAvailable(calledByUser: Boolean): DriverConnectionStatus {
    val current = channel ?: return FailedConnectionStatus(DriverException(MessagesBundle.message("driver.create.error")))
    if (current.isClosed) return FailedConnectionStatus(DriverException(MessagesBundle.message("driver.create.error")))
    if (!current.file(toSftpPath(root)).isDir())
      return FailedConnectionStatus(DriverException(MessagesBundle.message("do.not.exists", toSftpPath(root))))
    return ConnectedConnectionStatus
  }

  /**
   * Reconnects on demand through the synchronized refresh; the `!!` relies on the refresh either
   * setting the channel or throwing.
   */
  private fun channel(): SftpChannel {
    channel?.takeIf { !it.isClosed }?.let { return it }
    doRefreshConnection(false)
    return channel!!
  }

  override fun doListStatus(path: RfsPath): List<FileInfo>? {
    val dir = channel().file(toSftpPath(path))
    // Null, not an empty list, when the path is not a directory.
    if (!dir.isDir()) return null
    // Folders come first because false sorts before true for !isDir(), then names in ascending
    // order: [b.txt, z/, a/] lists as a/, z/, b.txt.
    return dir.list().sortedWith(compareBy({ !it.isDir() }, { it.name() })).map {
      SftpFileInfo(this, path.asDirectoryPath().child(it.name(), it.isDir()), it)
    }
  }

  override fun doGetFileStatus(path: RfsPath): FileInfo? {
    val file = channel().file(toSftpPath(path))
    if (!file.exists()) return null
    // A path whose directory flag disagrees with the server entry counts as missing; root is
    // exempt from this check.
    if (!path.isRoot && path.isDirectory != file.isDir()) return null
    return SftpFileInfo(this, path, file)
  }

  override fun doMkdir(path: RfsPath) {
    channel().file(toSftpPath(path)).mkdir()
  }

  /**
   * The create flag is not used; only overwrite reaches the server stream.
   */
  override fun doCreateWriteStream(rfsPath: RfsPath, overwrite: Boolean, create: Boolean): OutputStream =
    channel().file(toSftpPath(rfsPath)).outputStream(overwrite)

  override fun doGetHomeUri(): String = getExternalPath(root)

  /**
   * The parent is refreshed once, after the whole subtree has been removed.
   */
  fun delete(path: RfsPath, indicator: ProgressIndicator) {
    deleteRecursively(path, indicator)
    path.parent?.let { fileInfoManager.refreshFiles(it) }
  }

  private fun deleteRecursively(path: RfsPath, indicator: ProgressIndicator) {
    // Cancellation is checked before each entry, so a cancel can leave part of a tree deleted.
    indicator.checkCanceled()
    val file = channel().file(toSftpPath(path))
    // Depth first: a folder's children are removed before the folder itself.
    if (file.isDir()) file.list().forEach { deleteRecursively(path.asDirectoryPath().child(it.name(), it.isDir()), indicator) }
    file.rm()
  }

  fun move(from: RfsPath, to: RfsPath, context: RfsCopyMoveContext) {
    channel().file(toSftpPath(from)).rename(toSftpPath(to))
    // Refreshes the source and target parents so both folders show the move.
    fileInfoManager.refreshFiles(*listOfNotNull(from.parent, to.parent).toTypedArray())
  }

  /**
   * After a permission error, offers to repeat the operation through sudo (unless the connection already uses sudo
   * or the user said never); the result is a new driver with sudo that the caller disposes.
   */
  fun askSudoOnFailure(error: Throwable, message: String): SafeResult<SftpDriver> {
    // Only an SFTP PERMISSION_DENIED error qualifies; other errors are returned unchanged.
    val denied = (error as? SFTPException)?.statusCode == Response.StatusCode.PERMISSION_DENIED
    if (!denied || connectionData.useSudo || !connectionData.suggestSudo) return ErrorResult(error)
    // Stays NOT_NOW unless the dialog sets it. invokeAndWait blocks this thread until the dialog,
    // run with the provider's modality, returns.
    var answer = ShowSudoDialogResult.NOT_NOW
    ApplicationManager.getApplication().invokeAndWait({ answer = dialogProvider.showSuggestSudoDialog(project, message) },
                                                      dialogProvider.modalityState)
    when (answer) {
      ShowSudoDialogResult.NOT_NOW -> return ErrorResult(error)
      ShowSudoDialogResult.NEVER -> {
        connectionData.suggestSudo = false
        return ErrorResult(error)
      }
      // ALWAYS also switches this connection to sudo for later refreshes; ONCE affects only the
      // driver built below.
      ShowSudoDialogResult.ALWAYS -> connectionData.useSudo = true
      ShowSudoDialogResult.ONCE -> {}
    }
    // A separate connection data copy with the same name and innerId, so the new driver is
    // identified like this one without changing this connection's data.
    val data = SftpConnectionData(connectionData.sshId, connectionData.homePath, true, false, connectionData.useSshPasswordForSudo,
                                  connectionData.detectedSftpCommand, connectionData.useCustomCommands,
                                  connectionData.customSftpCommand, connectionData.customSudoCommand).also {
      it.name = connectionData.name
      it.innerId = connectionData.innerId
    }
    val sudoDriver = SftpDriver(project, data, isTest, dialogProvider)
    // When the sudo driver cannot connect, it is disposed here and the error is returned; on
    // success the caller owns it.
    val status = sudoDriver.refreshConnection(false)
    if (status.isConnected) return OkResult(sudoDriver)
    sudoDriver.dispose()
    return ErrorResult(status.exception ?: DriverException(SftpMessagesBundle.message("settings.sftp.command.detect.error")))
  }

  override fun dispose() {
    super.dispose()
    // The channel is closed after the base cleanup and cleared, so no closed channel object is
    // kept.
    channel?.close()
    channel = null
  }
}
