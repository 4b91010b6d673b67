/*
 * Represents one remote SFTP file or directory, snapshotting size, modification time, permissions
 * and link flag from a RemoteFileObject at construction. Reads go through the base class into
 * doGetReadStream; on failure readStream asks the driver to offer sudo and, given a sudo driver,
 * re-resolves the path with it and reads from there. That temporary sudo driver is disposed on
 * every failure path and otherwise when the returned stream is closed, so callers must close the
 * stream. Renames and deletes come back as tasks delegating to SftpMoveTask and the driver.
 */
package com.jetbrains.bigdatatools.sftp.rfs.driver

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.util.Disposer
import com.intellij.ssh.RemoteFileObject
import com.jetbrains.bigdatatools.rfs.driver.DriverException
import com.jetbrains.bigdatatools.common.rfs.driver.ExportFormat
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfoBase
import com.jetbrains.bigdatatools.common.rfs.driver.FilePermission
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.ErrorResult
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.OkResult
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.SafeResult
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.getOrElse
import com.jetbrains.bigdatatools.common.rfs.driver.task.RemoteFsDeleteTask
import com.jetbrains.bigdatatools.common.rfs.driver.task.RemoteFsTask
import com.jetbrains.bigdatatools.common.rfs.driver.task.RfsCopyMoveTask
import com.jetbrains.bigdatatools.rfs.util.RfsFileUtil
import com.jetbrains.bigdatatools.common.util.DelegatingInputStream
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.bigdatatools.sftp.rfs.driver.tasks.SftpMoveTask
import com.jetbrains.bigdatatools.sftp.util.SftpMessagesBundle
import java.io.InputStream
import java.io.OutputStream

class SftpFileInfo(override val driver: SftpDriver,
                   override val path: RfsPath,
                   internal val remoteFile: RemoteFileObject) : FileInfoBase() {
  init {
    // Construction fails with IllegalArgumentException unless the path is the root or its name
    // equals this file's name.
    require(path.isRoot || (name == path.name))
  }

  /**
   * Evaluated once at construction; a missing file, or one whose existence check throws, reports
   * 0.
   */
  override val length: Long = if (isExists()) remoteFile.size() else 0
  /**
   * Converts seconds to milliseconds, e.g. 1000 becomes 1000000.
   */
  override val modificationTime: Long = if (isExists()) remoteFile.lastModifiedTime * 1000L else 0L
  /**
   * Null unless the driver knows both the user id and group ids; the remote owner and group are
   * compared with them to derive the permission.
   */
  override val permission: FilePermission? = driver.userId?.let { uid ->
    driver.groupIds?.let { groupIds ->
      RfsFileUtil.unixToFilePermission(remoteFile.permissions, remoteFile.uId, remoteFile.groupId, uid, groupIds.toList())
    }
  }
  override val isSymbolicLink: Boolean = remoteFile.isSymbolicLink
  override val externalPath: String
    get() = driver.getExternalPath(path)

  override val isFile: Boolean
    get() = path.isFile

  override fun doRenameAsync(newPath: RfsPath, overwrite: Boolean): RfsCopyMoveTask = SftpMoveTask(this, newPath)

  override fun doDeleteAsync(): RemoteFsTask {
    return object : RemoteFsDeleteTask(path) {
      override fun run(indicator: ProgressIndicator) {
        driver.delete(path, indicator)
      }
    }
  }

  override fun readStream(offset: Long, exportFormat: ExportFormat?): SafeResult<InputStream> {
    val inputStream = super.readStream(offset, exportFormat)
      .getOrElse { error ->
        val sudoDriver = driver.askSudoOnFailure(error, SftpMessagesBundle.message("dialog.sftp.sudo.suggest.message.failed.read",
                                                                                   externalPath)).getOrElse { return ErrorResult(it) }
        // A null status means the sudo driver cannot see the file, reported as an error naming the
        // path.
        val sudoFileStatus = sudoDriver.getFileStatus(path).getOrElse { Disposer.dispose(sudoDriver); return ErrorResult(it) }
                             ?: run {
                               Disposer.dispose(sudoDriver)
                               return ErrorResult(IllegalStateException(MessagesBundle.message("do.not.exists", path)))
                             }

        val innerStream = sudoFileStatus.readStream(offset, exportFormat).getOrElse { Disposer.dispose(sudoDriver); return ErrorResult(it) }
        // Dispose the temporary sudo driver once the stream is closed
        object : DelegatingInputStream(innerStream) {
          override fun close() {
            try {
              super.close()
            }
            finally {
              Disposer.dispose(sudoDriver)
            }
          }
        }
      }
    return OkResult(inputStream)
  }

  /**
   * Skips ahead to offset in a fresh remote stream; a missing file is reported as DriverException
   * rather than as an empty stream.
   */
  override fun doGetReadStream(offset: Long, exportFormat: ExportFormat?): InputStream {
    if (isExists()) {
      val stream = remoteFile.inputStream()
      stream.skip(offset)
      return stream
    }

    throw DriverException(MessagesBundle.message("rfs.error.file.not.found", externalPath))
  }

  override fun doGetWriteStream(overwrite: Boolean): OutputStream {
    TODO("Not used")
  }


  private fun isExists(): Boolean {
    // Any exception from the remote check counts as not existing, so a failing check yields the
    // zero defaults above.
    return try { // remoteFile may throw
      remoteFile.exists()
    }
    catch (e: Exception) {
      false
    }
  }
}
