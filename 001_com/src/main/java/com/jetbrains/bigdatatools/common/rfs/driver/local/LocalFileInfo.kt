/*
 * Describes one file under a LocalDriver and acts on it directly through java.io.File. Type, size
 * and modification time are read once, when the object is built, while permission, symlink state
 * and absolute path are read on each access. Delete and rename are returned as tasks to run later.
 * After changing the disk, both tasks refresh the IDE's view and the driver's cached listing of
 * the affected folders.
 */
package com.jetbrains.bigdatatools.common.rfs.driver.local

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.util.io.FileUtil
import com.jetbrains.bigdatatools.common.rfs.copypaste.model.RfsCopyMoveContext
import com.jetbrains.bigdatatools.common.rfs.driver.ExportFormat
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfoBase
import com.jetbrains.bigdatatools.common.rfs.driver.FilePermission
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.task.RemoteFsDeleteTask
import com.jetbrains.bigdatatools.common.rfs.driver.task.RemoteFsMoveTask
import com.jetbrains.bigdatatools.common.rfs.driver.task.RemoteFsTask
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.bigdatatools.rfs.driver.DriverException
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.nio.file.Files

class LocalFileInfo(override val driver: LocalDriver, override val path: RfsPath, val file: File) : FileInfoBase() {
  override val name: String
    get() = if (path.isRoot) file.name else path.name

  override val externalPath: String
    get() = FileUtil.toSystemIndependentName(file.absolutePath)

  override val isDirectory: Boolean = file.isDirectory

  /**
   * A directory gets -1, which FileMetaInfoUtils.getFileSize renders as an empty string.
   */
  override val length: Long = if (isDirectory) -1 else file.length()

  override val modificationTime: Long = file.lastModified()

  override val permission: FilePermission
    get() = FilePermission(file.canRead(), file.canWrite(), file.canExecute())

  override val isSymbolicLink: Boolean
    get() = Files.isSymbolicLink(file.toPath())

  /**
   * The root folder of a driver cannot be moved or copied.
   */
  override val isMoveSupport: Boolean
    get() = !path.isRoot

  override val isCopySupport: Boolean
    get() = !path.isRoot

  /**
   * The task throws DriverException when the file is already gone or when FileUtil.delete returns
   * false; FileUtil.delete removes directories recursively.
   */
  override fun doDeleteAsync(): RemoteFsTask = object : RemoteFsDeleteTask(driver, path) {
    override fun run(indicator: ProgressIndicator) {
      if (!file.exists()) throw DriverException(MessagesBundle.message("rfs.error.file.not.found", externalPath))
      if (!FileUtil.delete(file)) throw DriverException(MessagesBundle.message("rfs.delete.failed.no.exception", externalPath))
      driver.refreshInProject(path)
      refreshParent(driver)
    }
  }

  override fun doRenameAsync(newPath: RfsPath, overwrite: Boolean): RemoteFsMoveTask = object : RemoteFsMoveTask(this, newPath) {
    override fun isNeedPrecalculate(): Boolean = false

    override fun run(context: RfsCopyMoveContext) {
      val target = driver.fileFromPath(newPath)
      context.startProceedFile(externalPath, target.path, length)
      // Renaming a file onto itself, meaning the same canonical file, finishes without doing
      // anything.
      if (target.canonicalFile == file.canonicalFile) return
      // Moving a directory into its own subtree is refused; for example, /a to /a/b fails.
      if (file.isDirectory && FileUtil.isAncestor(file, target, false)) {
        throw DriverException(MessagesBundle.message("rfs.copy.into.itself", externalPath))
      }
      if (target.exists()) {
        // An existing target is kept when neither the overwrite flag nor the user's answer allows
        // replacing it, and the task then ends with both files unchanged. Otherwise the target is
        // deleted before the rename.
        if (!overwrite && !context.shouldOverwrite(target.path)) return
        FileUtil.delete(target)
      }
      target.parentFile?.mkdirs()
      FileUtil.rename(file, target)
      driver.refreshInProject(path)
      driver.refreshInProject(newPath)
      // Both folders' listings are reloaded. listOfNotNull drops a parent that is null.
      driver.fileInfoManager.refreshFiles(*listOfNotNull(path.parent, newPath.parent).toTypedArray())
    }
  }

  override fun doGetReadStream(offset: Long, exportFormat: ExportFormat?): InputStream {
    if (file.isDirectory) throw DriverException(MessagesBundle.message("rfs.error.no.read.stream.for.directory", externalPath))
    // Reading starts at offset by skipping that many bytes of the stream.
    return FileInputStream(file).also { it.skip(offset) }
  }

  override fun doGetWriteStream(overwrite: Boolean): OutputStream {
    if (file.isDirectory) throw DriverException(MessagesBundle.message("rfs.error.no.write.stream.for.directory", externalPath))
    // overwrite=false opens the file in append mode, while true truncates it.
    return FileOutputStream(file, !overwrite)
  }
}
