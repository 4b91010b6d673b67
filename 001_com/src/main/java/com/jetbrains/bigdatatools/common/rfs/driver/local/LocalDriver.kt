/*
 * Exposes a folder of the local disk as a driver. Each RfsPath's elements are joined onto the root
 * folder to get a java.io.File, and the files found there are wrapped in LocalFileInfo.
 * Availability is only a check that the root exists and is a directory, and a failed refresh is
 * also reported to the error handler. Listing, status, mkdir and write streams all resolve their
 * target through fileFromPath. Changes are pushed to the IDE's LocalFileSystem through
 * refreshInProject so that open editors see them.
 */
package com.jetbrains.bigdatatools.common.rfs.driver.local

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.jetbrains.bigdatatools.common.rfs.driver.ConnectedConnectionStatus
import com.jetbrains.bigdatatools.common.rfs.driver.DriverBase
import com.jetbrains.bigdatatools.common.rfs.driver.DriverConnectionStatus
import com.jetbrains.bigdatatools.common.rfs.driver.FailedConnectionStatus
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.icons.RfsIcons
import com.jetbrains.bigdatatools.rfs.util.withSlash
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.bigdatatools.rfs.driver.DriverErrorHandler
import com.jetbrains.bigdatatools.rfs.driver.DriverException
import com.jetbrains.bigdatatools.rfs.driver.LogErrorHandler
import com.jetbrains.bigdatatools.rfs.settings.local.RfsLocalConnectionData
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.OutputStream
import javax.swing.Icon

/**
 * Driver over a folder of the local disk; every path is relative to [rootPath].
 */
class LocalDriver(rootPath: String,
                  name: String,
                  id: String,
                  private val errorHandler: DriverErrorHandler = LogErrorHandler,
                  override val project: Project? = null,
                  override val connectionData: ConnectionData = RfsLocalConnectionData(rootPath).also {
                    it.name = name
                    it.innerId = id
                  }) : DriverBase() {
  // The root is stored with forward slashes, so messages and the home URI look the same on every
  // OS; for example C:\data becomes C:/data.
  val rootPath: String = FileUtil.toSystemIndependentName(rootPath)

  val rootFile: File = File(this.rootPath)

  override val icon: Icon
    get() = RfsIcons.LOCAL_ICON

  // A blank connection name falls back to the root folder's path.
  override val presentableName: String = name.ifBlank { this.rootPath }

  override val externalId: String = id

  // A local folder has no connection to open, so a refresh has nothing to do here.
  override fun doRefreshConnection(calledByUser: Boolean) {}

  // Existence is checked first, so a missing root reports file-not-found rather than
  // not-a-directory.
  override fun doIsAvailable(calledByUser: Boolean): DriverConnectionStatus = when {
    !rootFile.exists() -> FailedConnectionStatus(FileNotFoundException(MessagesBundle.message("rfs.local.root.not.found", rootPath)))
    !rootFile.isDirectory -> FailedConnectionStatus(DriverException(MessagesBundle.message("rfs.local.root.not.directory", rootPath)))
    else -> ConnectedConnectionStatus
  }

  // The status from the base class is returned unchanged; a failed status is additionally reported
  // to errorHandler, which is LogErrorHandler by default.
  override fun refreshConnection(calledByUser: Boolean): DriverConnectionStatus {
    val status = super.refreshConnection(calledByUser)
    status.exception?.let { errorHandler.handleError(it) }
    return status
  }

  // The root path maps to rootFile itself, and any other path has its elements joined with "/"
  // under the root; for example, elements [a, b] under /data give /data/a/b. Elements are not
  // checked here, and validatePath is what rejects "." and "..".
  fun fileFromPath(path: RfsPath): File = if (path.isRoot) rootFile else File(rootFile, path.elements.joinToString("/"))

  fun canonicalLocalFsPath(path: RfsPath): String = FileUtil.toSystemIndependentName(fileFromPath(path).canonicalPath)

  // This is the inverse of fileFromPath. Both sides are canonicalized first, so symlinks and ".."
  // are resolved before the ancestry test, and a file outside the root throws DriverException. The
  // root itself passes the non-strict ancestor test; a relative path of "." leaves no elements and
  // so gives the root path. For example, root /data and file /data/x/y.txt give elements [x,
  // y.txt]. The directory flag is read from disk at call time, so a file that does not exist
  // yields a file path.
  fun pathFromFile(file: File): RfsPath {
    val relative = FileUtil.getRelativePath(rootFile.canonicalFile, file.canonicalFile)
                     ?.takeIf { FileUtil.isAncestor(rootFile.canonicalFile, file.canonicalFile, false) } ?: throw DriverException(
      MessagesBundle.message("rfs.local.outside.root", file.path, rootPath))
    val elements = FileUtil.toSystemIndependentName(relative).split("/").filter { it.isNotEmpty() && it != "." }
    return RfsPath(elements, file.isDirectory)
  }

  /**
   * Lets the IDE see the changed file.
   */
  fun refreshInProject(path: RfsPath) {
    // Refreshes the IDE's virtual file for the path so that it matches the disk after a change.
    LocalFileSystem.getInstance().refreshAndFindFileByIoFile(fileFromPath(path))
  }

  // Returns null when nothing exists at the path. The root is exempt from the
  // file-versus-directory check.
  private fun infoFor(path: RfsPath, file: File): FileInfo? {
    if (!file.exists()) return null
    // A path of the other kind (file vs directory) does not name this file
    if (!path.isRoot && path.isDirectory != file.isDirectory) return null
    return LocalFileInfo(this, path, file)
  }

  // Returns null when the path is not a directory or when listFiles fails. Directories come first,
  // because !isDirectory is false for them, and names are sorted within each group. Child paths
  // are built from the directory form of path, so a file path that names a folder still gets
  // correct children.
  override fun doListStatus(path: RfsPath): List<FileInfo>? {
    val dir = fileFromPath(path)
    if (!dir.isDirectory) return null
    val files = dir.listFiles() ?: return null
    return files.sortedWith(compareBy<File>({ !it.isDirectory }, { it.name })).map {
      LocalFileInfo(this, path.asDirectoryPath().child(it.name, it.isDirectory), it)
    }
  }

  override fun doGetFileStatus(path: RfsPath): FileInfo? = infoFor(path, fileFromPath(path))

  override fun validatePath(path: RfsPath): String? {
    // Returns a message for the first element that is ".", "..", or contains a backslash or NUL,
    // or null when every element is acceptable; ".." is the element that would climb out of the
    // root.
    val bad = path.elements.firstOrNull { it == ".." || it == "." || it.contains('\\') || it.contains('\u0000') }
    return bad?.let { MessagesBundle.message("rfs.local.invalid.name", it) }
  }

  // Fails when anything already exists at the path, whether file or directory. mkdirs also creates
  // any missing parent folders.
  override fun doMkdir(path: RfsPath) {
    val dir = fileFromPath(path)
    if (dir.exists()) throw DriverException(MessagesBundle.message("rfs.error.directory.already.exists", path.stringRepresentation()))
    if (!dir.mkdirs()) throw DriverException(MessagesBundle.message("rfs.mkdir.failed", path.stringRepresentation()))
    refreshInProject(path)
  }

  // The checks run in a fixed order: a directory is refused, then an existing file without
  // overwrite, then a missing file without create. For example, overwrite=false and create=true on
  // a new file passes all three. Missing parent folders are then created, and FileOutputStream
  // truncates an existing file.
  override fun doCreateWriteStream(rfsPath: RfsPath, overwrite: Boolean, create: Boolean): OutputStream {
    val file = fileFromPath(rfsPath)
    if (file.isDirectory) throw DriverException(MessagesBundle.message("rfs.error.no.write.stream.for.directory", rfsPath.stringRepresentation()))
    if (file.exists() && !overwrite) throw DriverException(MessagesBundle.message("rfs.error.file.already.exists", rfsPath.stringRepresentation()))
    if (!file.exists() && !create) throw FileNotFoundException(file.path)
    file.parentFile?.mkdirs()
    return FileOutputStream(file)
  }

  override fun doGetHomeUri(): String = rootPath.withSlash()

  // The home entry is the root path over rootFile, and it is null when the root folder does not
  // exist.
  override fun doGetHomeInfo(): FileInfo? = infoFor(root, rootFile)
}
