package com.intellij.bigdatatools.zeppelin.drivers.fileinfo

import com.intellij.bigdatatools.zeppelin.drivers.ZeppelinDriver
import com.intellij.bigdatatools.zeppelin.models.connection.WsMessages
import com.intellij.bigdatatools.zeppelin.rfs.path.ZeppelinRfsPath
import com.intellij.openapi.progress.ProgressIndicator
import com.jetbrains.bigdatatools.common.rfs.driver.ExportFormat
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfoBase
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.task.RemoteFsDeleteTask
import com.jetbrains.bigdatatools.common.rfs.driver.task.RemoteFsMoveTask
import com.jetbrains.bigdatatools.common.rfs.driver.task.RemoteFsTask
import com.jetbrains.bigdatatools.common.rfs.copypaste.model.RfsCopyMoveContext
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStream

/**
 * A note (with its server id) or a folder of a Zeppelin server. Deleting moves it to the trash; its content is the note's
 * exported JSON, and writing a note imports the JSON under its path.
 */
class ZeppelinFileInfo(override val driver: ZeppelinDriver,
                       override val path: ZeppelinRfsPath,
                       val noteId: String?) : FileInfoBase() {
  override val length: Long
    get() = -1

  override val modificationTime: Long
    get() = 0

  override val isActionDeleteSupport: Boolean
    get() = !path.isRoot && !path.isTrash()

  fun getNoteUrl(): String = driver.connectionManager.api.getNoteUrl(noteId ?: "")

  /** Takes the note or folder out of the trash; false when the server refused. */
  fun restore(): Boolean = runCatching {
    if (noteId != null) driver.sendNoteOperation(WsMessages.RESTORE_NOTE, mapOf("id" to noteId))
    else driver.sendNoteOperation(WsMessages.RESTORE_FOLDER, mapOf("id" to path.serverPath))
    driver.refreshParent(path)
    driver.refreshParent(ZeppelinRfsPath(path.elements.drop(1), path.isDirectory))
  }.isSuccess

  /** Deletes a note of the trash for good, or every note under a folder of the trash. */
  fun removeFromTrash(): Boolean = runCatching {
    driver.notesUnder(path).forEach { driver.sendNoteOperation(WsMessages.DEL_NOTE, mapOf("id" to it)) }
    driver.refreshParent(path)
  }.isSuccess

  override fun doDeleteAsync(): RemoteFsTask = object : RemoteFsDeleteTask(driver, path) {
    override fun run(indicator: ProgressIndicator) {
      if (noteId != null) driver.sendNoteOperation(WsMessages.MOVE_NOTE_TO_TRASH, mapOf("id" to noteId))
      else driver.sendNoteOperation(WsMessages.MOVE_FOLDER_TO_TRASH, mapOf("id" to this@ZeppelinFileInfo.path.serverPath))
      driver.refreshParent(path)
      driver.refreshParent(ZeppelinRfsPath(listOf(ZeppelinRfsPath.TRASH_FOLDER) + path.elements, path.isDirectory))
    }
  }

  override fun doRenameAsync(newPath: RfsPath, overwrite: Boolean): RemoteFsMoveTask = object : RemoteFsMoveTask(this, newPath) {
    override fun run(context: RfsCopyMoveContext) {
      val target = ZeppelinRfsPath.fromRfsPath(newPath)
      // A note that may be overwritten goes first, so that one note is left on the path.
      if (overwrite) (driver.getFileStatus(target, true).result as? ZeppelinFileInfo)?.noteId?.let { driver.sendNoteOperation(WsMessages.DEL_NOTE, mapOf("id" to it)) }
      driver.rename(this@ZeppelinFileInfo, target)
    }
  }

  override fun doGetReadStream(offset: Long, exportFormat: ExportFormat?): InputStream =
    driver.connectionManager.api.exportNote(noteId ?: error("${path.serverPath} is a folder")).byteInputStream().apply { skip(offset) }

  override fun doGetWriteStream(overwrite: Boolean): OutputStream = object : ByteArrayOutputStream() {
    override fun close() {
      driver.importNote(toString(Charsets.UTF_8), path)
    }
  }
}
