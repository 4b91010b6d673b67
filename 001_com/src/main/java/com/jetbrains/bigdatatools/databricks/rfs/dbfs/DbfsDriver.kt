/*
 * Serves the DBFS tree of a Databricks connection to the remote file system layer. Connection
 * state, icon, data manager and client all come from the parent DatabricksDriver. Listing, status,
 * directories, streams, deletion and uploads become client calls on paths built by toDbfsPath, and
 * listings and status lookups wrap the client's DbfsFile records in DbfsFileInfo objects.
 */
package com.jetbrains.bigdatatools.databricks.rfs.dbfs

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.connection.exception.impl.RestResponseException
import com.jetbrains.bigdatatools.common.rfs.client.SchemaInfoPart
import com.jetbrains.bigdatatools.common.rfs.driver.DriverBase
import com.jetbrains.bigdatatools.common.rfs.driver.DriverConnectionStatus
import com.jetbrains.bigdatatools.common.rfs.driver.ExportFormat
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.OkResult
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.SafeResult
import com.jetbrains.bigdatatools.databricks.client.DatabricksClient
import com.jetbrains.bigdatatools.databricks.data.DatabricksDataManager
import com.jetbrains.bigdatatools.databricks.model.DbfsFile
import com.jetbrains.bigdatatools.databricks.rfs.DatabricksConnectionData
import com.jetbrains.bigdatatools.databricks.rfs.DatabricksDriver
import java.io.InputStream
import java.io.OutputStream
import javax.swing.Icon

/**
 * The DBFS part of a Databricks connection (under "DBFS" in its tree); the combined driver connects, this one
 * lists, reads and writes through its client.
 */
class DbfsDriver(override val project: Project?, private val parent: DatabricksDriver) : DriverBase() {
  override val connectionData: DatabricksConnectionData
    get() = parent.connectionData

  override val icon: Icon
    get() = parent.icon

  val dataManager: DatabricksDataManager
    get() = parent.dataManager

  val client: DatabricksClient
    get() = dataManager.client

  /**
   * Joins the path elements under a leading slash: ["a", "b.txt"] gives /a/b.txt, and the root,
   * with no elements, gives /.
   */
  fun toDbfsPath(path: RfsPath): String = "/" + path.elements.joinToString("/")

  override fun doRefreshConnection(calledByUser: Boolean) {
    // A failure of the parent's refresh is rethrown, so this driver reports it too.
    parent.refreshConnection(calledByUser).exception?.let { throw it }
  }

  override fun doIsAvailable(calledByUser: Boolean): DriverConnectionStatus = parent.fileInfoManager.connectionStatus

  /**
   * Each child is named by the text after the last slash of its DBFS path, e.g. /a/b.txt gives
   * b.txt, and keeps the entry's directory flag.
   */
  override fun doListStatus(path: RfsPath): List<FileInfo>? = client.dbfsList(toDbfsPath(path)).map { file ->
    DbfsFileInfo(this, path.asDirectoryPath().child(file.path.substringAfterLast('/'), file.isDir), file)
  }

  /**
   * Null when nothing is at the path.
   */
  override fun doGetFileStatus(path: RfsPath): FileInfo? {
    // The root is answered without a request, as a directory named /.
    if (path.isRoot) return DbfsFileInfo(this, root, DbfsFile("/", true))
    val file = try {
      client.dbfsGetStatus(toDbfsPath(path))
    }
    catch (e: RestResponseException) {
      // Only a 404 means nothing is there; other error codes propagate to the caller.
      if (e.actualCode == 404) return null else throw e
    }
    return DbfsFileInfo(this, RfsPath(path.elements, file.isDir), file)
  }

  /**
   * let { } drops the client's result, so the method returns Unit.
   */
  override fun doMkdir(path: RfsPath) = client.dbfsMkdirs(toDbfsPath(path)).let { }

  override fun doCreateWriteStream(rfsPath: RfsPath, overwrite: Boolean, create: Boolean): OutputStream =
    DbfsOutputStream(client, toDbfsPath(rfsPath), overwrite)

  fun readStream(path: RfsPath, offset: Long): InputStream = DbfsInputStream(client, toDbfsPath(path), offset)

  override fun doGetHomeUri(): String = "dbfs:/"

  fun delete(path: RfsPath) {
    client.dbfsDelete(toDbfsPath(path), true)
  }

  /**
   * Uploads the stream to the path (replacing a file there).
   */
  fun importFile(toPath: RfsPath, inputStream: InputStream, exportFormat: ExportFormat?) {
    DbfsOutputStream(client, toDbfsPath(toPath), true).use { inputStream.copyTo(it) }
    // Refreshes the parent's listing so the new file appears; a path without a parent refreshes
    // nothing.
    toPath.parent?.let { fileInfoManager.refreshFiles(it) }
  }

  /**
   * DBFS files report no schema metadata: no meta info here, and an OK result holding null below.
   */
  fun hasMetaInfo(rfsPath: RfsPath, project: Project): Boolean = false

  fun getMetaFileInfo(fileInfo: FileInfo, project: Project): SafeResult<List<SchemaInfoPart>?> = OkResult(null)
}
