/*
 * Wraps one workspace object as a file info of the workspace driver. Its path is built from the
 * object's workspace path. Delete, read and write all go through the driver, while rename is
 * refused.
 */
package com.jetbrains.bigdatatools.databricks.rfs.workspace

import com.intellij.openapi.progress.ProgressIndicator
import com.jetbrains.bigdatatools.common.rfs.driver.ExportFormat
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfoBase
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.task.RemoteFsDeleteTask
import com.jetbrains.bigdatatools.common.rfs.driver.task.RemoteFsMoveTask
import com.jetbrains.bigdatatools.common.rfs.driver.task.RemoteFsTask
import com.jetbrains.bigdatatools.databricks.model.DbNoteLanguage
import com.jetbrains.bigdatatools.databricks.model.ObjectInfo
import com.jetbrains.bigdatatools.databricks.model.ObjectType
import com.jetbrains.bigdatatools.databricks.util.DbMessagesBundle
import java.io.InputStream
import java.io.OutputStream

/**
 * A folder or notebook of the workspace; a notebook reads and writes as its source.
 */
class DatabricksWorkspaceFileInfo(override val driver: DatabricksWorkspaceDriver, val info: ObjectInfo) : FileInfoBase() {
  /**
   * Example: "/Users/a/nb" splits into ["Users", "a", "nb"], with the empty pieces from leading or
   * doubled slashes dropped, so "/" gives the root; only DIRECTORY objects become directory paths.
   */
  override val path: RfsPath = RfsPath(info.path.split("/").filter { it.isNotEmpty() }, info.objectType == ObjectType.DIRECTORY)

  /** The workspace gives no size: unknown (-1), so a notebook is read whole to be opened (FullTextContentDownloader). */
  override val length: Long
    get() = -1

  override val modificationTime: Long
    get() = 0

  override val externalPath: String
    get() = driver.toWorkspacePath(path)

  override val isMoveSupport: Boolean
    get() = false

  override fun doDeleteAsync(): RemoteFsTask = object : RemoteFsDeleteTask(driver, path) {
    override fun run(indicator: ProgressIndicator) {
      driver.delete(path)
      // The parent is refreshed after the delete returns so its listing drops the object.
      refreshParent(driver)
    }
  }

  override fun doRenameAsync(newPath: RfsPath, overwrite: Boolean): RemoteFsMoveTask =
    throw UnsupportedOperationException(DbMessagesBundle.message("rfs.workspace.move.unsupported"))

  override fun doGetReadStream(offset: Long, exportFormat: ExportFormat?): InputStream =
    driver.readStream(path).apply { skip(offset) }

  override fun doGetWriteStream(overwrite: Boolean): OutputStream =
    driver.noteWriteStream(path, info.language ?: DbNoteLanguage.SCALA, overwrite)
}
