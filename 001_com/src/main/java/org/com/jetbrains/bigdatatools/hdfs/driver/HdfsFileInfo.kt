/*
 * Wraps a Hadoop FileStatus as a file entry of an HdfsDriver. Its path is derived lazily relative
 * to the driver's home URI, and its permission is derived from the owner, group or other bits.
 * Read and write streams are opened through driver.withFs on the absolute filesystem path, and
 * they are refused for directories or when a tunnel is enabled. Rename becomes a stream copy task
 * and delete becomes an HdfsDeleteTask.
 */
package org.com.jetbrains.bigdatatools.hdfs.driver

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.io.FileUtil
import com.jetbrains.bigdatatools.rfs.driver.DriverException
import com.jetbrains.bigdatatools.common.rfs.driver.ExportFormat
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfoBase
import com.jetbrains.bigdatatools.common.rfs.driver.FilePermission
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.task.ReadStreamToWriteStreamFsCopyTask
import com.jetbrains.bigdatatools.common.rfs.driver.task.RemoteFsTask
import com.jetbrains.bigdatatools.rfs.util.withSlash
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import org.apache.hadoop.fs.FileStatus
import org.apache.hadoop.fs.permission.FsAction
import org.com.jetbrains.bigdatatools.hdfs.task.HdfsDeleteTask
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle
import java.io.InputStream
import java.io.OutputStream

class HdfsFileInfo(override val driver: HdfsDriver, val info: FileStatus) : FileInfoBase() {
  /**
   * Example: parent /user/a/dir and name f.txt give /user/a/dir/f.txt; with home /user/a/ this
   * becomes dir/f.txt. Directories keep a trailing slash.
   */
  override val path: RfsPath by lazy {
    // info.path could be resolved to absolute path
    // convert to path relative to home uri
    val absoluteParent = info.path.parent ?: info.path
    val absolutePath = (withSlash(absoluteParent.toString()) + name)
      .let { FileUtil.toCanonicalPath(it) }
      .let { if (isDirectory) withSlash(it) else it }
    val absoluteHome = withSlash(FileUtil.toCanonicalPath(driver.getHomeUri()))
    // If the path lies outside the home, removePrefix leaves it absolute and unchanged.
    val relativePath = absolutePath.removePrefix(absoluteHome)
    driver.createRfsPath(relativePath)
  }

  override val externalPath: String = info.path.toString().run {
    if (isDirectory) withSlash(this) else this
  }
  override val name: String = info.path.name
  /**
   * Directories report -1 for both length and modification time.
   */
  override val length: Long = if (isFile) info.len else -1
  override val modificationTime: Long = if (isFile) info.modificationTime else -1
  override val permission: FilePermission by lazy {
    // Exactly one permission class applies: owner first, then group membership, otherwise other.
    // For example, rwxr-x--- for a group member yields read and execute but not write.
    val action = if (this.driver.getUserName() == info.owner) {
      info.permission.userAction
    }
    else {
      val userGroups = driver.getUserGroups()
      // Null groups fall through to the other bits.
      if (userGroups?.contains(info.group) == true) {
        info.permission.groupAction
      }
      else {
        info.permission.otherAction
      }
    }
    FilePermission(action.implies(FsAction.READ), action.implies(FsAction.WRITE), action.implies(FsAction.EXECUTE))
  }

  init {
    // The lazy path reads name, so this check must stay below the name declaration. Root is
    // skipped because its name need not match.
    if (!path.isRoot && this.name != path.name) {
      logger.error("Wrong path name $name for path $path")
    }
  }

  override val isDirectory: Boolean get() = info.isDirectory

  override val isFile: Boolean get() = info.isFile

  /**
   * Implemented as a copy onto newPath by the same driver, with the extra true flag.
   */
  override fun doRenameAsync(newPath: RfsPath, overwrite: Boolean): ReadStreamToWriteStreamFsCopyTask =
    ReadStreamToWriteStreamFsCopyTask(this, newPath, driver, false, null, true, emptyMap())

  override fun doDeleteAsync(): RemoteFsTask = HdfsDeleteTask(this)

  override fun doGetReadStream(offset: Long, exportFormat: ExportFormat?): InputStream {
    driver.checkIsNotTunnel()
    return driver.withFs { fs ->
      if (driver.isTunnelEnabled()) {
        throw DriverException(HdfsMessagesBundle.message("hdfs.ssh.tunnel.ssh.operation.not.supported"))
      }
      if (isDirectory) {
        throw DriverException(MessagesBundle.message("rfs.error.no.read.stream.for.directory", externalPath))
      }
      // The stream is positioned at offset before it is returned, and the caller must close it.
      fs.open(driver.toFsAbsolutePath(path, fs)).apply {
        seek(offset)
      }
    }
  }

  override fun doGetWriteStream(overwrite: Boolean): OutputStream {
    driver.checkIsNotTunnel()
    return driver.withFs { fs ->
      if (driver.isTunnelEnabled()) {
        throw DriverException(HdfsMessagesBundle.message("hdfs.ssh.tunnel.ssh.operation.not.supported"))
      }
      if (isDirectory) {
        throw DriverException(MessagesBundle.message("rfs.error.no.write.stream.for.directory", externalPath))
      }
      // With overwrite, the file is created or truncated; otherwise writes are appended to the
      // existing file.
      if (overwrite) fs.create(driver.toFsAbsolutePath(path, fs), true) else fs.append(driver.toFsAbsolutePath(path, fs))
    }
  }

  /**
   * Gives the tunnel message when the viewer cannot work, otherwise null.
   */
  override val openViewerError: String? get() {
    return if (driver.isTunnelEnabled()) {
      return HdfsMessagesBundle.message("hdfs.ssh.tunnel.ssh.operation.not.supported")
    }
    else {
      null
    }
  }

  companion object {
    private val logger = Logger.getInstance(this::class.java)
  }
}
