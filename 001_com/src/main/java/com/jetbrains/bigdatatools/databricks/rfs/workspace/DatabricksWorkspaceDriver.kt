/*
 * Maps the workspace part of a Databricks connection onto the remote file system driver API by
 * turning each RfsPath into an absolute workspace path and calling the REST client with it.
 * Connection data, icon, client, refresh and status all come from the parent driver. Notebooks are
 * read as SOURCE exports and written as Base64 imports, and a write reaches the workspace only
 * when its stream is closed.
 */
package com.jetbrains.bigdatatools.databricks.rfs.workspace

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
import com.jetbrains.bigdatatools.databricks.model.DbExportFormat
import com.jetbrains.bigdatatools.databricks.model.DbNoteLanguage
import com.jetbrains.bigdatatools.databricks.model.ObjectImportInfo
import com.jetbrains.bigdatatools.databricks.model.ObjectInfo
import com.jetbrains.bigdatatools.databricks.model.ObjectType
import com.jetbrains.bigdatatools.databricks.rfs.DatabricksConnectionData
import com.jetbrains.bigdatatools.databricks.rfs.DatabricksDriver
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.util.Base64
import javax.swing.Icon

/**
 * The workspace part of a Databricks connection (under "Workspace" in its tree): folders and notebooks, read and
 * written as their source, imported from DBC archives.
 */
class DatabricksWorkspaceDriver(override val project: Project?, private val parent: DatabricksDriver) : DriverBase() {
  override val connectionData: DatabricksConnectionData
    get() = parent.connectionData

  override val icon: Icon
    get() = parent.icon

  val client: DatabricksClient
    get() = parent.dataManager.client

  /**
   * Example: elements ["Users", "a"] give "/Users/a"; the root, with no elements, gives "/".
   */
  fun toWorkspacePath(path: RfsPath): String = "/" + path.elements.joinToString("/")

  override fun doRefreshConnection(calledByUser: Boolean) {
    // The parent's refresh returns its failure instead of throwing it; rethrowing makes a failed
    // parent refresh fail this one too.
    parent.refreshConnection(calledByUser).exception?.let { throw it }
  }

  override fun doIsAvailable(calledByUser: Boolean): DriverConnectionStatus = parent.fileInfoManager.connectionStatus

  override fun doListStatus(path: RfsPath): List<FileInfo>? =
    client.workspaceList(toWorkspacePath(path)).map { DatabricksWorkspaceFileInfo(this, it) }

  /**
   * Null when nothing is at the path.
   */
  override fun doGetFileStatus(path: RfsPath): FileInfo? {
    // The root is built locally as a directory at "/" rather than asked from the service.
    if (path.isRoot) return DatabricksWorkspaceFileInfo(this, ObjectInfo(ObjectType.DIRECTORY, 0, "/", null))
    return try {
      DatabricksWorkspaceFileInfo(this, client.workspaceGetStatus(toWorkspacePath(path)))
    }
    catch (e: RestResponseException) {
      // Only 404 means nothing is there; any other REST error propagates.
      if (e.actualCode == 404) null else throw e
    }
  }

  /**
   * let { } drops the client's result so the override returns Unit.
   */
  override fun doMkdir(path: RfsPath) = client.workspaceMkdirs(toWorkspacePath(path)).let { }

  /**
   * A notebook in the language its name's extension gives (Scala for other names), stored when the stream closes.
   */
  override fun doCreateWriteStream(rfsPath: RfsPath, overwrite: Boolean, create: Boolean): OutputStream =
    noteWriteStream(rfsPath, languageOf(rfsPath.name), overwrite)

  /**
   * Buffers all bytes in memory; close() sends them as one Base64 SOURCE import, so nothing
   * reaches the workspace before close and an import failure surfaces from close().
   */
  fun noteWriteStream(path: RfsPath, language: DbNoteLanguage, overwrite: Boolean): OutputStream = object : ByteArrayOutputStream() {
    override fun close() {
      client.workspaceImport(ObjectImportInfo(Base64.getEncoder().encodeToString(toByteArray()), toWorkspacePath(path),
                                              DbExportFormat.SOURCE, language, overwrite))
    }
  }

  fun readStream(path: RfsPath): InputStream = client.workspaceExport(toWorkspacePath(path), DbExportFormat.SOURCE).inputStream()

  override fun doGetHomeUri(): String = parent.connectionData.uri.removeSuffix("/") + "/#workspace"

  fun delete(path: RfsPath) {
    client.workspaceDelete(toWorkspacePath(path), true)
  }

  /**
   * Imports a DBC archive (by the format, or a ".dbc" name) as a notebook at the path without that extension;
   * anything else as the source of a notebook.
   */
  fun importFile(toPath: RfsPath, inputStream: InputStream, exportFormat: ExportFormat?) {
    // Example: a format id of "dbc" in any case, or a name such as "x.DBC", counts as DBC.
    val isDbc = exportFormat?.id.equals(DbExportFormat.DBC.name, true) || toPath.name.endsWith(".dbc", true)
    // Example: "a/b.dbc" is imported as the notebook "a/b"; other paths are used unchanged.
    val notePath = if (isDbc) toPath.resolveSibling(toPath.name.removeSuffix(".dbc").removeSuffix(".DBC"), false) else toPath
    // The whole stream is read into memory and sent Base64-encoded; the language comes from the
    // original name, so a ".dbc" name gives Scala.
    client.workspaceImport(ObjectImportInfo(Base64.getEncoder().encodeToString(inputStream.readBytes()), toWorkspacePath(notePath),
                                            if (isDbc) DbExportFormat.DBC else DbExportFormat.SOURCE, languageOf(toPath.name)))
    // Refreshes the parent's listing so the new notebook shows up; a path without a parent
    // refreshes nothing.
    notePath.parent?.let { fileInfoManager.refreshFiles(it) }
  }

  fun hasMetaInfo(rfsPath: RfsPath, project: Project): Boolean = false

  fun getMetaFileInfo(fileInfo: FileInfo, project: Project): SafeResult<List<SchemaInfoPart>?> = OkResult(null)

  /**
   * Example: "q.SQL" gives SQL and "run.r" gives R; a name with no dot has the extension "" and
   * gives Scala.
   */
  private fun languageOf(name: String): DbNoteLanguage = when (name.substringAfterLast('.', "").lowercase()) {
    "py" -> DbNoteLanguage.PYTHON
    "sql" -> DbNoteLanguage.SQL
    "r" -> DbNoteLanguage.R
    else -> DbNoteLanguage.SCALA
  }
}
