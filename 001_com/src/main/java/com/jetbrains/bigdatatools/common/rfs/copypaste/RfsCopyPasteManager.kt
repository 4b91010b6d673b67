/*
 * Copies, moves, uploads and downloads files between remote file system drivers and the local
 * disk. The dialog entry points ask for a target and then run the work in a background task, whose
 * indicator goes into an RfsCopyMoveContext. copyMove loops over the files, collects failures and
 * hands each file to copyOne, which either renames within a driver or builds a copy task.
 * Afterwards the affected folders are refreshed through each driver's fileInfoManager, and errors
 * become notifications.
 */
package com.jetbrains.bigdatatools.common.rfs.copypaste

import com.intellij.openapi.application.WriteAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileChooser.FileChooser
import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.fileChooser.FileChooserFactory
import com.intellij.openapi.fileChooser.FileSaverDescriptor
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.runBackgroundableTask
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.bigdatatools.common.rfs.copypaste.model.RfsCopyMoveContext
import com.jetbrains.bigdatatools.common.rfs.copypaste.utils.RfsCopyPasteHelpers
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.ExportFormat
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.copyhandler.InterDriverCopyHandler
import com.jetbrains.bigdatatools.common.rfs.driver.local.LocalDriverManager
import com.jetbrains.bigdatatools.common.rfs.driver.task.ReadStreamToWriteStreamFsCopyTask
import com.jetbrains.bigdatatools.common.rfs.io.RfsIoUtils
import com.jetbrains.bigdatatools.common.rfs.projectview.actions.RfsActionUtil
import com.jetbrains.bigdatatools.common.rfs.util.RfsNotificationUtils
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.bigdatatools.common.util.invokeAndWaitSwing
import com.jetbrains.bigdatatools.rfs.driver.DriverException
import com.jetbrains.bigdatatools.util.executeOnPooledThread
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream

/**
 * Runs action as a write action on the UI thread, blocks the caller until it finishes and returns
 * its result; an exception thrown by action is rethrown to the caller.
 */
fun <T> runWriteActionAndWait(action: () -> T): T {
  return WriteAction.computeAndWait<T, Throwable> {
    return@computeAndWait action()
  }
}

object RfsCopyPasteManager {
  private val logger = Logger.getInstance(RfsCopyPasteManager::class.java)

  /**
   * Copies or moves [files] into the folder [destDir] of [destDriver] and returns the failures. A folder is
   * never copied into itself; an existing target is overwritten only when the user agrees or
   * [RfsCopyPasteParams.FORCE_OVERWRITE] is set.
   */
  fun copyMove(project: Project?,
               files: List<FileInfo>,
               destDriver: Driver,
               destDir: RfsPath,
               move: Boolean,
               exportFormat: ExportFormat?,
               params: Map<String, Any?>,
               context: RfsCopyMoveContext): List<Pair<FileInfo, Throwable>> {
    // Failures are collected per file, so one bad file does not stop the others; only cancellation
    // ends the loop early.
    val errors = mutableListOf<Pair<FileInfo, Throwable>>()
    for (file in files) {
      if (context.isCanceled) break
      // The name is adapted to the destination driver and export format, and a trailing slash is
      // removed before child is given the directory flag.
      val target = destDir.asDirectoryPath().child(file.nameForDriver(destDriver, exportFormat).removeSuffix("/"), file.isDirectory)
      try {
        copyOne(file, destDriver, target, move, exportFormat, params, context)
      }
      catch (t: Throwable) {
        logger.info(t)
        errors += file to t
      }
    }
    // The destination folder is refreshed even after errors or cancellation, so files already
    // copied show up.
    destDriver.fileInfoManager.refreshFiles(destDir.asDirectoryPath())
    if (move) {
      // After a move, each distinct source parent is refreshed through the first file's driver.
      files.mapNotNull { it.path.parent }.distinct().forEach { parent -> files.first().driver.fileInfoManager.refreshFiles(parent) }
    }
    return errors
  }

  fun copyOne(file: FileInfo,
                      destDriver: Driver,
                      target: RfsPath,
                      move: Boolean,
                      exportFormat: ExportFormat?,
                      params: Map<String, Any?>,
                      context: RfsCopyMoveContext) {
    val sameDriver = file.driver.externalId == destDriver.externalId
    // Checked before the equality test, this rejects a target inside the source directory, e.g.
    // source /a/ and target /a/b/a/.
    if (sameDriver && file.isDirectory && target.startsWith(file.path)) {
      throw DriverException(MessagesBundle.message("rfs.copy.into.itself", file.path.stringRepresentation()))
    }
    // An identical path is rejected unless FORCE_OVERWRITE is true; with the flag set, execution
    // continues to the rename or copy below.
    if (sameDriver && target == file.path) {
      if (params[RfsCopyPasteParams.FORCE_OVERWRITE] != true) {
        throw DriverException(MessagesBundle.message("rfs.target.path.same.as.source"))
      }
    }
    // A same-driver move uses the file's rename when the file supports moving; otherwise the move
    // goes through a copy task.
    if (move && sameDriver && file.isMoveSupport) {
      val existing = destDriver.getFileStatus(target, true).result
      // An existing target is kept and the file is skipped without an error, unless
      // FORCE_OVERWRITE is true or the context's shouldOverwrite returns true for the target path.
      if (existing != null && params[RfsCopyPasteParams.FORCE_OVERWRITE] != true && !context.shouldOverwrite(target.stringRepresentation())) {
        return
      }
      file.renameAsync(target, true).resultOrThrow().run(context)
      return
    }
    // A handler for this driver pair is used when one is suitable; otherwise the source's read
    // stream is copied into the destination's write stream.
    val handler = InterDriverCopyHandler.getSuitable(file, destDriver)
    val task = handler?.buildCopyTask(file, target, destDriver, exportFormat, params)
               ?: ReadStreamToWriteStreamFsCopyTask(file, target, destDriver, move, exportFormat, additionalParams = params)
    task.run(context)
  }

  /**
   * Asks for the target (prefilled with [destPath]; for one file, with its new path, so a move also renames)
   * and copies or moves [files] there in the background.
   */
  fun copyMoveWithDialog(project: Project,
                         destDriver: Driver,
                         destPath: RfsPath,
                         files: List<FileInfo>,
                         move: Boolean,
                         exportFormat: ExportFormat? = null,
                         progressCallback: () -> Unit = {}) {
    if (files.isEmpty()) return
    val title = MessagesBundle.message(if (move) "rfs.move.dialog.title" else "rfs.copy.dialog.title")
    val single = files.singleOrNull()
    val initial = if (single != null) destPath.asDirectoryPath().child(single.name, single.isDirectory).stringRepresentation()
    else destPath.asDirectoryPath().stringRepresentation()
    // The dialog runs on the Swing thread; a cancelled dialog returns null and ends the method
    // before any background work starts.
    val targetText = invokeAndWaitSwing {
      Messages.showInputDialog(project, MessagesBundle.message("rfs.copy.dialog.target", RfsActionUtil.filesAndDirectoriesString(files)),
                               title, null, initial, null)
    }?.trim() ?: return
    runBackgroundableTask(title, project, true) { indicator ->
      val context = RfsCopyMoveContext(project, indicator)
      val errors = if (single != null) {
        // A trailing slash is dropped and added back only for a directory, so '/data/dir' becomes
        // '/data/dir/' for a directory and '/data/a.csv/' becomes '/data/a.csv' for a file.
        val target = destDriver.createRfsPath(targetText.removeSuffix("/") + if (single.isDirectory) "/" else "")
        try {
          copyOne(single, destDriver, target, move, exportFormat, emptyMap(), context)
          // Refreshes the target's parent on the destination driver and, for a move, the source's
          // parent on its own driver; distinct drops a pair listed twice.
          listOfNotNull(target.parent?.let { destDriver to it }, single.path.parent?.takeIf { move }?.let { single.driver to it })
            .distinct().forEach { (driver, dir) -> driver.fileInfoManager.refreshFiles(dir) }
          emptyList()
        }
        catch (t: Throwable) {
          listOf(single to t)
        }
      }
      else {
        // Several files always go into the typed text as a folder, which gets a trailing slash
        // appended.
        copyMove(project, files, destDriver, destDriver.createRfsPath(targetText.removeSuffix("/") + "/"), move, exportFormat, emptyMap(), context)
      }
      // The callback runs after the copy whether or not it failed, and before errors are reported.
      progressCallback()
      errors.forEach { (_, t) -> RfsNotificationUtils.notifyException(t, title) }
    }
  }

  fun copySingle(project: Project,
                 source: FileInfo,
                 target: Driver,
                 targetDir: RfsPath,
                 params: Map<String, Any?>,
                 exportFormat: ExportFormat? = null,
                 deleteSource: Boolean = false) {
    runBackgroundableTask(MessagesBundle.message("rfs.copy.dialog.title"), project, true) { indicator ->
      val context = RfsCopyMoveContext(project, indicator)
      try {
        // targetDir is handed to the task as its target path, and deleteSource becomes the move
        // flag of the fallback stream copy.
        val task = InterDriverCopyHandler.getSuitable(source, target)?.buildCopyTask(source, targetDir, target, exportFormat, params)
                   ?: ReadStreamToWriteStreamFsCopyTask(source, targetDir, target, deleteSource, exportFormat, additionalParams = params)
        task.run(context)
        // Only the parent of targetDir is refreshed; any Throwable from building or running the
        // task is reported as a notification.
        targetDir.parent?.let { target.fileInfoManager.refreshFiles(it) }
      }
      catch (t: Throwable) {
        RfsNotificationUtils.notifyException(t)
      }
    }
  }

  fun chooseTargetAndDownload(project: Project, files: List<FileInfo>) {
    if (files.isEmpty()) return
    val descriptor = FileChooserDescriptorFactory.createSingleFolderDescriptor()
      .withTitle(MessagesBundle.message("rfs.download.dialog.title"))
    val folder = FileChooser.chooseFile(descriptor, project, null) ?: return
    downloadTo(project, files, File(folder.path))
  }

  /**
   * Copies [files] into the local folder [folder] in the background.
   */
  fun downloadTo(project: Project?, files: List<FileInfo>, folder: File) {
    // The local driver for folder is used, and files are copied into its root without an export
    // format or extra params.
    val localDriver = LocalDriverManager.getInstance().getDriver(folder)
    val title = MessagesBundle.message("rfs.download.dialog.title")
    runBackgroundableTask(title, project, true) { indicator ->
      val errors = copyMove(project, files, localDriver, localDriver.root, false, null, emptyMap(), RfsCopyMoveContext(project, indicator))
      LocalFileSystem.getInstance().refreshAndFindFileByIoFile(folder)
      errors.forEach { (_, t) -> RfsNotificationUtils.notifyException(t, title) }
    }
  }

  fun chooseFilesForUpload(driver: Driver, project: Project): List<File>? {
    // Allows picking both files and folders, with multiple selection.
    val descriptor = FileChooserDescriptor(true, true, false, false, false, true)
      .withTitle(MessagesBundle.message("rfs.upload.dialog.title", driver.presentableName))
    val chosen = FileChooser.chooseFiles(descriptor, project, null)
    return chosen.takeIf { it.isNotEmpty() }?.map { File(it.path) }
  }

  /**
   * Copies the local [files] into [path] of [driver]; runs on the calling (background) thread.
   */
  fun uploadFromDisk(project: Project?, files: List<File>, path: RfsPath, driver: Driver, params: Map<String, Any?> = emptyMap()) {
    val infos = files.map { LocalDriverManager.getInstance().createFileInfo(it) }
    val title = MessagesBundle.message("rfs.upload.dialog.title", driver.presentableName)
    val errors = copyMove(project, infos, driver, path, false, null, params, RfsCopyMoveContext(project, null))
    errors.forEach { (_, t) -> RfsNotificationUtils.notifyException(t, title) }
  }

  fun chooseAndUploadFromDisk(project: Project, driver: Driver, rfsPath: RfsPath, params: Map<String, Any?>) {
    val files = chooseFilesForUpload(driver, project) ?: return
    // Uploads go into rfsPath when it is a directory, otherwise into its parent, falling back to
    // the driver root.
    val dir = if (rfsPath.isDirectory) rfsPath else rfsPath.parent ?: driver.root
    executeOnPooledThread {
      // A single local file chosen for a file path overwrites that file directly; every other case
      // uploads into dir, which blocks this pooled thread.
      if (rfsPath.isFile && files.size == 1) {
        val info = LocalDriverManager.getInstance().createFileInfo(files.first())
        try {
          ReadStreamToWriteStreamFsCopyTask(info, rfsPath, driver, false, null, additionalParams = params).run(RfsCopyMoveContext(project, null))
          driver.fileInfoManager.refreshFiles(dir)
        }
        catch (t: Throwable) {
          RfsNotificationUtils.notifyException(t)
        }
      }
      else {
        uploadFromDisk(project, files, dir, driver, params)
      }
    }
  }

  fun readToString(fileInfo: FileInfo, project: Project?, indicator: ProgressIndicator?, exportFormat: ExportFormat?): String? {
    return try {
      // The stream starts at offset 0 and is closed by use even on failure; it is read in 64 KiB
      // chunks with a cancellation check before each read and decoded as UTF-8 at the end.
      fileInfo.readStream(0, exportFormat).resultOrThrow().use { stream ->
        val out = ByteArrayOutputStream()
        val buffer = ByteArray(64 * 1024)
        while (true) {
          indicator?.checkCanceled()
          val read = stream.read(buffer)
          if (read < 0) break
          out.write(buffer, 0, read)
        }
        out.toString(Charsets.UTF_8)
      }
    }
    catch (t: Throwable) {
      RfsNotificationUtils.notifyException(t)
      null
    }
  }

  fun saveTextToDiskWithDialog(descriptor: FileSaverDescriptor, contentBuilder: () -> String, project: Project?) {
    // A cancelled save dialog returns null; contentBuilder is called only after a file has been
    // chosen.
    val wrapper = FileChooserFactory.getInstance().createSaveFileDialog(descriptor, project).save(null, null) ?: return
    try {
      wrapper.file.writeText(contentBuilder())
      LocalFileSystem.getInstance().refreshAndFindFileByIoFile(wrapper.file)
    }
    catch (t: Throwable) {
      RfsNotificationUtils.notifyException(t)
    }
  }

  fun runUploadBytesToFileTask(project: Project,
                               inputStream: InputStream,
                               size: Int,
                               driver: Driver,
                               path: RfsPath,
                               runInBackground: Boolean,
                               onSuccess: () -> Unit) {
    // The same body serves both modes: inside a background task it receives that task's indicator,
    // otherwise null.
    val body = { indicator: ProgressIndicator? ->
      try {
        val output = driver.getWriteStream(path, true, true).resultOrThrow()
        // size is widened to Long for copyStreams; onSuccess runs only if opening the write stream
        // and copying both succeed.
        RfsCopyPasteHelpers.copyStreams(inputStream, output, RfsCopyMoveContext(project, indicator), size.toLong())
        onSuccess()
      }
      catch (t: Throwable) {
        RfsNotificationUtils.notifyException(t)
      }
    }
    if (runInBackground) {
      runBackgroundableTask(MessagesBundle.message("rfs.upload.dialog.title", driver.presentableName), project, true) { body(it) }
    }
    else {
      body(null)
    }
  }

  fun runSyncDownloadFromRemoteToTextFile(project: Project, driver: Driver, path: RfsPath, file: VirtualFile, onDone: (String) -> Unit) {
    val info = driver.getFileStatus(path, true).result ?: return
    // A missing status ends silently; a failed read has already been notified by readToString.
    val text = readToString(info, project, null, null) ?: return
    // The text is saved into the virtual file under a write action on the UI thread, and onDone
    // then runs on the calling thread.
    invokeAndWaitSwing {
      runWriteActionAndWait { VfsUtil.saveText(file, text) }
    }
    onDone(text)
  }

  fun runSyncDownloadFromRemotePartToBinaryFile(project: Project, driver: Driver, path: RfsPath, onDone: (File) -> Unit) {
    val info = driver.getFileStatus(path, true).result ?: return
    val file = try {
      // The whole file, from offset 0 for info.length bytes, goes into a temp file; on failure a
      // notification is shown and onDone is not called.
      with(RfsIoUtils) { info.downloadToTempFile(0, info.length, false) }
    }
    catch (t: Throwable) {
      RfsNotificationUtils.notifyException(t)
      return
    }
    onDone(file)
  }
}
