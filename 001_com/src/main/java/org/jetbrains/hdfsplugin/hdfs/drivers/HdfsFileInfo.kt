/*
 * Wraps a Hadoop FileStatus as an entry of the remote file system served by a HadoopFsDriver.
 * Metadata such as path, name, length and permissions is answered from that status, while changes
 * go through the driver's withFs callback. Rename and copy return RemoteFsTask objects whose run
 * methods call copyOrMove, which does either one file copy or a walk over every file in a
 * directory. Delete, streams, touch and copyOrMove first call driver.checkIsNotTunnel, and every
 * FileSystem call takes paths converted by toFsAbsolutePath.
 */
package org.jetbrains.hdfsplugin.hdfs.drivers

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.util.io.FileUtil
import com.jetbrains.bigdatatools.rfs.driver.DriverException
import com.jetbrains.bigdatatools.rfs.driver.FileInfoBase
import com.jetbrains.bigdatatools.rfs.driver.FilePermission
import com.jetbrains.bigdatatools.rfs.driver.RemoteFsCopyTask
import com.jetbrains.bigdatatools.rfs.driver.RemoteFsDeleteTask
import com.jetbrains.bigdatatools.rfs.driver.RemoteFsTask
import com.jetbrains.bigdatatools.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.rfs.util.withSlash
import org.apache.hadoop.conf.Configuration
import org.apache.hadoop.fs.FileStatus
import org.apache.hadoop.fs.FileSystem
import org.apache.hadoop.fs.Path
import org.apache.hadoop.fs.permission.FsAction
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle
import java.io.InputStream
import java.io.OutputStream

class HdfsFileInfo(override val driver: HadoopFsDriver,
                    private val hadoopFileStatus: FileStatus) : FileInfoBase() {
  init {
    // getPath builds the path by appending this status's name, so outside the root the last
    // segment must match that name.
    require(path.isRoot() || name == path.name)
  }

  /**
   * Copying is reported as unsupported while a tunnel is enabled, matching the tunnel guard in
   * copyOrMove.
   */
  override fun isCopySupport() = !driver.isTunnelEnabled

  override fun doRenameAsync(newPath: RfsPath, overwrite: Boolean): RemoteFsTask {
    return object : RemoteFsTask("Rename $driver/$path -> $driver/$newPath") {
      override fun run(indicator: ProgressIndicator) {
        // Rename is a copy with isMove set, so Hadoop's FileUtil.copy removes the source after
        // copying it.
        copyOrMove(newPath, overwrite, true)
      }
    }
  }

  override fun doCopyAsyncInternal(toPath: RfsPath, overwrite: Boolean): RemoteFsTask {
    return object : RemoteFsCopyTask(driver, path, driver, toPath, overwrite) {
      override fun run(indicator: ProgressIndicator) {
        copyOrMove(toPath, overwrite, false)
      }
    }
  }

  override fun doDeleteAsync(): RemoteFsTask {
    return object : RemoteFsDeleteTask(driver, path) {
      override fun run(indicator: ProgressIndicator) {
        driver.checkIsNotTunnel()
        // The recursive flag lets a directory be deleted together with its contents.
        driver.withFs { fs ->
          fs.delete(toFsAbsolutePath(path, fs), true)
        }
      }
    }
  }

  override fun doGetReadStream(offset: Long): InputStream? {
    driver.checkIsNotTunnel()
    return driver.withFs { fs ->
      if (driver.tunnelInfo.isEnabled)
        throw DriverException(HdfsMessagesBundle.message("hdfs.ssh.tunnel.ssh.operation.not.supported"))
      // Directories have no readable stream; for files the stream is positioned at offset before
      // it is returned.
      if (isDirectory)
        null
      else
        fs.open(toFsAbsolutePath(path, fs))?.apply { this.seek(offset) }
    }
  }

  override fun doGetWriteStream(overwrite: Boolean): OutputStream? {
    driver.checkIsNotTunnel()
    return driver.withFs {
      if (driver.tunnelInfo.isEnabled)
        throw DriverException(HdfsMessagesBundle.message("hdfs.ssh.tunnel.ssh.operation.not.supported"))
      if (isDirectory)
        null
      else
        if (overwrite) {
          it.create(toFsAbsolutePath(path, it), overwrite)
        }
        else {
          it.append(toFsAbsolutePath(path, it))
        }
    }
  }

  override fun isDirectory() = hadoopFileStatus.isDirectory

  override fun isFile() = hadoopFileStatus.isFile

  override fun doTouch() {
    driver.checkIsNotTunnel()
    driver.withFs { fs ->
      driver.touchFile(path, fs).close()
    }
  }

  override fun getOpenViewerError(): String? = if (driver.isTunnelEnabled) HdfsMessagesBundle.message("hdfs.ssh.tunnel.ssh.operation.not.supported") else null

  override fun getPath(): RfsPath {
    // The parent's string plus a slash plus the name gives the full path; the root has no parent,
    // so its own path string is used. For example, parent "/user/a" and name "f.txt" give
    // "/user/a/f.txt", and with homeUri "/user/a" the prefix "/user/a/" is stripped so that
    // "f.txt" reaches createRfsPath.
    var canonicalPath = (hadoopFileStatus.path.parent?.toString()
                         ?: hadoopFileStatus.path.toString()).withSlash() + name
    canonicalPath = FileUtil.toCanonicalPath(canonicalPath)
    if (isDirectory)
      canonicalPath = canonicalPath.withSlash()
    val hdfsRelativePath = FileUtil.toCanonicalPath(driver.homeUri).withSlash()

    return driver.createRfsPath(canonicalPath.removePrefix(hdfsRelativePath))
  }

  /**
   * Keeps the full Hadoop path string, with a trailing slash for directories.
   */
  override fun getExternalPath() = hadoopFileStatus.path.toString().run {
    if (isDirectory)
      withSlash()
    else
      this
  }


  override fun getName() = hadoopFileStatus.path.name

  override fun getLength() = hadoopFileStatus.len

  override fun getModificationTime() = hadoopFileStatus.modificationTime

  override fun getPermission(): FilePermission {
    val userGroups = driver.userGroups
    // The first matching class wins: owner, then group, then other. So an owner is judged by the
    // user bits alone, even when the group bits grant more. For example, with rwxr----- a group
    // member who is not the owner gets read only.
    val userAction = when {
      driver.userName == hadoopFileStatus.owner -> hadoopFileStatus.permission.userAction
      userGroups != null && userGroups.contains(hadoopFileStatus.group) -> hadoopFileStatus.permission.groupAction
      else -> hadoopFileStatus.permission.otherAction
    }
    return FilePermission(userAction.implies(FsAction.READ), userAction.implies(FsAction.WRITE), userAction.implies(FsAction.EXECUTE))
  }

  override fun toString() = path.toString()

  internal fun copyOrMove(toPath: RfsPath, overwrite: Boolean, isMove: Boolean) {
    driver.checkIsNotTunnel()
    driver.withFs {
      val config = driver.getConfig()
      if (isDirectory)
        copyDir(it, toPath, isMove, overwrite, config)
      else
        copyFile(it, toPath, isMove, overwrite, config)
    }
  }

  private fun copyFile(fileSystem: FileSystem, toPath: RfsPath, isMove: Boolean, overwrite: Boolean, config: Configuration) {
    val source = toFsAbsolutePath(path, fileSystem)
    val dest = toFsAbsolutePath(toPath, fileSystem)
    if (!org.apache.hadoop.fs.FileUtil.copy(fileSystem, source, fileSystem, dest, isMove, overwrite, config)) {
      val message = HdfsMessagesBundle.message(if (isMove) "move.failed" else "copy.failed", source.toString(), dest.toString())
      throw DriverException(message)
    }
  }

  private fun copyDir(fileSystem: FileSystem, toPath: RfsPath, isMove: Boolean, overwrite: Boolean, config: Configuration) {
    val source = toFsAbsolutePath(path, fileSystem)
    val dest = driver.absoluteHdfsPath(driver.hdfsPath(toPath), fileSystem)
    // The recursive listing yields files only, so destination directories appear only as parents
    // of copied files.
    val allSourceFiles = fileSystem.listFiles(source, true)
    val sourceBaseAbsolutePath = source.toString()
    val destBaseAbsolutePath = dest.toString()

    while (allSourceFiles.hasNext()) {
      val aFile = allSourceFiles.next()
      val fileUri = aFile.path.toString()
      val dstFileUri = fileUri.replaceFirst(sourceBaseAbsolutePath, destBaseAbsolutePath, false)
      val dstPath = Path(dstFileUri)
      val opResult = org.apache.hadoop.fs.FileUtil.copy(fileSystem, aFile.path, fileSystem, dstPath, isMove, overwrite, config)
      // The first failure ends the walk, and files handled before it stay copied or moved.
      if (!opResult) {
        val message = HdfsMessagesBundle.message(if (isMove) "move.failed" else "copy.failed", fileUri, dstFileUri)
        throw DriverException(message)
      }
    }
    // Once every file has been moved, the rest of the source tree is removed recursively.
    if (isMove) {
      fileSystem.delete(source, true)
    }
  }

  internal fun toFsAbsolutePath(it: RfsPath, fileSystem: FileSystem) = driver.absoluteHdfsPath(driver.hdfsPath(it), fileSystem)
}
