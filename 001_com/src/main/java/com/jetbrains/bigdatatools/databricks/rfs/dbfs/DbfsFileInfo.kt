/*
 * Wraps one DbfsFile with its tree path and sends file operations back through DbfsDriver and its
 * client.
 */
package com.jetbrains.bigdatatools.databricks.rfs.dbfs

import com.intellij.openapi.progress.ProgressIndicator
import com.jetbrains.bigdatatools.common.rfs.driver.ExportFormat
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfoBase
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.task.RemoteFsDeleteTask
import com.jetbrains.bigdatatools.common.rfs.driver.task.RemoteFsMoveTask
import com.jetbrains.bigdatatools.common.rfs.driver.task.RemoteFsTask
import com.jetbrains.bigdatatools.databricks.client.DatabricksClient
import com.jetbrains.bigdatatools.databricks.model.DbfsFile
import com.jetbrains.bigdatatools.databricks.rfs.dbfs.task.DbfsMoveTask
import java.io.InputStream
import java.io.OutputStream

class DbfsFileInfo(override val driver: DbfsDriver, override val path: RfsPath, val file: DbfsFile) : FileInfoBase() {
  val client: DatabricksClient
    get() = driver.client

  /**
   * Size and modification time come straight from the DbfsFile record of the listing or status
   * call; nothing is fetched again.
   */
  override val length: Long
    get() = file.fileSize

  override val modificationTime: Long
    get() = file.modificationTime

  /**
   * For example, path elements a and b.txt give dbfs:/a/b.txt.
   */
  override val externalPath: String
    get() = "dbfs:" + driver.toDbfsPath(path)

  override fun doDeleteAsync(): RemoteFsTask = object : RemoteFsDeleteTask(driver, path) {
    override fun run(indicator: ProgressIndicator) {
      // Deletes when the task runs, then refreshes the parent so its listing drops the entry.
      driver.delete(path)
      refreshParent(driver)
    }
  }

  override fun doRenameAsync(newPath: RfsPath, overwrite: Boolean): RemoteFsMoveTask = DbfsMoveTask(this, newPath)

  override fun doGetReadStream(offset: Long, exportFormat: ExportFormat?): InputStream = driver.readStream(path, offset)

  /**
   * Opens the DBFS stream directly with the client, passing overwrite through.
   */
  override fun doGetWriteStream(overwrite: Boolean): OutputStream = DbfsOutputStream(client, driver.toDbfsPath(path), overwrite)
}
