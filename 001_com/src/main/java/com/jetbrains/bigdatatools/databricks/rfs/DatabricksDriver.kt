/*
 * Presents a Databricks connection as one remote file system by joining a workspace driver and a
 * DBFS driver under an empty synthetic root. Most path operations check whether the path is the
 * root or starts with the workspace or DBFS root prefix, then drop the first segment and delegate
 * to the matching sub-driver. Children and file info loaded through this driver are wrapped in
 * DatabricksWrapFileInfo. Each outer listener gets one path-rewriting wrapper per sub-driver, and
 * listenerWrappers keeps those wrappers so removeListener can detach them. A connection refresh
 * notifies both sub-drivers' file info managers before and after the base refresh.
 */
package com.jetbrains.bigdatatools.databricks.rfs

import com.intellij.bigdatatools.notebooks.core.api.editor.NotebookEditor
import com.intellij.bigdatatools.notebooks.core.api.executor.NoteExecutable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.common.monitoring.rfs.MonitoringDriver
import com.jetbrains.bigdatatools.common.rfs.client.SchemaInfoPart
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.DriverConnectionStatus
import com.jetbrains.bigdatatools.common.rfs.driver.ExportFormat
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.ErrorResult
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.OkResult
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.SafeResult
import com.jetbrains.bigdatatools.common.rfs.fileInfo.DriverRfsListener
import com.jetbrains.bigdatatools.common.rfs.fileInfo.RfsFileInfoChildren
import com.jetbrains.bigdatatools.common.rfs.tree.node.RfsDriverTreeNodeBuilder
import com.jetbrains.bigdatatools.common.util.InternalFeature
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.bigdatatools.databricks.data.DatabricksDataManager
import com.jetbrains.bigdatatools.databricks.note.executor.DatabricksNoteExecutor
import com.jetbrains.bigdatatools.databricks.rfs.dbfs.DbfsDriver
import com.jetbrains.bigdatatools.databricks.rfs.dbfs.DbfsFileInfo
import com.jetbrains.bigdatatools.databricks.rfs.main.DatabricksWrapFileInfo
import com.jetbrains.bigdatatools.databricks.rfs.main.DatabricksWrapFileInfo.Companion.DBFS_ROOT_PATH
import com.jetbrains.bigdatatools.databricks.rfs.main.DatabricksWrapFileInfo.Companion.WORKSPACE_ROOT_PATH
import com.jetbrains.bigdatatools.databricks.rfs.node.DatabricksFileRfsTreeNode
import com.jetbrains.bigdatatools.databricks.rfs.utils.DbRfsUtils
import com.jetbrains.bigdatatools.databricks.rfs.workspace.DatabricksWorkspaceDriver
import com.jetbrains.bigdatatools.databricks.rfs.workspace.DatabricksWorkspaceFileInfo
import com.jetbrains.bigdatatools.databricks.toolwindow.DatabricksMonitoringToolWindowController
import com.jetbrains.bigdatatools.databricks.toolwindow.config.DatabricksToolWindowSettings
import com.jetbrains.bigdatatools.databricks.util.DbMessagesBundle

import icons.BigdatatoolsDatabricksIcons

import java.io.FileInputStream
import java.io.OutputStream

import javax.swing.Icon

class DatabricksDriver(
  override val connectionData: DatabricksConnectionData,
  project: Project?,
) : MonitoringDriver(project),
    NoteExecutable, InternalFeature {

  override val isFileStorage = true
  val isAvailableCopyThroughIoStreams = true
  /**
   * The root is an empty directory path, and doLoadChildren builds its only children from the two
   * sub-drivers' roots.
   */
  override val root = RfsPath(emptyList(), isDirectory = true)

  // Maps each outer listener to the path-rewriting listeners registered on the DBFS and workspace drivers
  private val listenerWrappers = mutableMapOf<DriverRfsListener, Pair<DriverRfsListener, DriverRfsListener>>()

  override fun dispose() {
  }

  override fun getController(project: Project): DatabricksMonitoringToolWindowController? =
    DatabricksMonitoringToolWindowController.getInstance(project)

  override val dataManager: DatabricksDataManager = DatabricksDataManager(project, connectionData,
                                                                          DatabricksToolWindowSettings.getInstance())

  override val presentableName = connectionData.name

  override val icon: Icon = BigdatatoolsDatabricksIcons.Databricks

  /**
   * Property initializers run in declaration order, so dataManager is created before both
   * sub-drivers, and the init block below runs after all of them.
   */
  val workspaceDriver: DatabricksWorkspaceDriver = DatabricksWorkspaceDriver(project, this)

  val dbfsDriver: DbfsDriver = DbfsDriver(project, this)

  init {
    // Registering dataManager as a disposable child ties its disposal to this driver's, which is
    // why dispose() can stay empty.
    Disposer.register(this, dataManager)
  }

  override fun getHomeUri(): String = ""

  override fun getHomeInfo(): SafeResult<FileInfo?> = getFileStatus(root)

  override val treeNodeBuilder = object : RfsDriverTreeNodeBuilder() {
    // Every node is built with this driver, not with the driver argument it is handed.
    override fun createNode(project: Project,
                            path: RfsPath,
                            driver: Driver) = DatabricksFileRfsTreeNode(project, path, this@DatabricksDriver)
  }


  /**
   * Both file info managers get the start signal before the base refresh runs, and both receive
   * the same resulting status once it returns.
   */
  override fun refreshConnection(calledByUser: Boolean): DriverConnectionStatus {
    workspaceDriver.fileInfoManager.driverRefreshStarted()
    dbfsDriver.fileInfoManager.driverRefreshStarted()
    val status = super.refreshConnection(calledByUser)
    workspaceDriver.fileInfoManager.driverRefreshFinished(status)
    dbfsDriver.fileInfoManager.driverRefreshFinished(status)
    return status
  }

  override fun createExecutor(noteEditor: NotebookEditor): DatabricksNoteExecutor = DatabricksNoteExecutor(this, noteEditor)

  /**
   * Any Throwable from doLoadFileInfo is returned as an ErrorResult rather than thrown. That
   * includes error() on an unknown prefix and a failed resultOrThrow from a sub-driver.
   */
  override fun getFileStatus(path: RfsPath, force: Boolean): SafeResult<FileInfo?> {
    return try {
      OkResult(doLoadFileInfo(path))
    }
    catch (t: Throwable) {
      ErrorResult(t)
    }
  }

  /**
   * For the root, dropPrefix(1) of the empty path is passed to each sub-driver to get its own
   * root. as? combined with listOfNotNull drops a missing or differently typed result, so the root
   * lists at most two children.
   */
  override fun doLoadChildren(rfsPath: RfsPath): List<FileInfo> {
    val children = when {
      rfsPath == root -> {
        listOfNotNull(
          workspaceDriver.getFileStatus(rfsPath.dropPrefix(1)).resultOrThrow() as? DatabricksWorkspaceFileInfo,
          dbfsDriver.getFileStatus(rfsPath.dropPrefix(1)).resultOrThrow() as? DbfsFileInfo)
      }
      // For a path made of the workspace root segment followed by x, the workspace driver lists
      // [x]. A null listing from either sub-driver becomes an empty list.
      rfsPath.startsWith(WORKSPACE_ROOT_PATH) -> workspaceDriver.doListStatus(rfsPath.dropPrefix(1))
      rfsPath.startsWith(DBFS_ROOT_PATH) -> dbfsDriver.doListStatus(rfsPath.dropPrefix(1))
      else -> error("Wrong path $rfsPath")
    } ?: emptyList()
    // Children are wrapped with this driver, so callers never receive the sub-driver's own
    // FileInfo type directly.
    return children.map { DatabricksWrapFileInfo(this, it) }
  }

  override fun doLoadFileInfo(rfsPath: RfsPath): FileInfo? = when {
    // The root is resolved by the base implementation, not by a sub-driver.
    rfsPath == root -> super.doLoadFileInfo(rfsPath)
    // A missing sub-root or a sub-driver failure throws here, and getFileStatus converts that into
    // an ErrorResult.
    rfsPath.startsWith(WORKSPACE_ROOT_PATH) ->
      DatabricksWrapFileInfo(this, workspaceDriver.getFileStatus(rfsPath.dropPrefix(1)).resultOrThrow() ?: error(
        "Workspace Root is not found"))
    rfsPath.startsWith(DBFS_ROOT_PATH) ->
      DatabricksWrapFileInfo(this, dbfsDriver.getFileStatus(rfsPath.dropPrefix(1)).resultOrThrow() ?: error(
        "DBFS Root is not found"))
    else -> error("Wrong path $rfsPath")
  }

  /**
   * Unlike doLoadFileInfo, an unknown prefix returns an error message instead of throwing, and the
   * root is always valid.
   */
  override fun validatePath(path: RfsPath): String? = when {
    path == root -> null
    path.startsWith(WORKSPACE_ROOT_PATH) -> workspaceDriver.validatePath(path.dropPrefix(1))
    path.startsWith(DBFS_ROOT_PATH) -> dbfsDriver.validatePath(path.dropPrefix(1))
    else -> "Wrong path $path"
  }

  override fun mkdir(path: RfsPath): Result<Unit> = when {
    // Failures are returned as Result.failure rather than thrown, both for the root and for an
    // unknown prefix.
    path == root -> Result.failure(IllegalArgumentException(MessagesBundle.message("rfs.cant.mkdir.over.root")))
    path.startsWith(WORKSPACE_ROOT_PATH) -> workspaceDriver.mkdir(path.dropPrefix(1))
    path.startsWith(DBFS_ROOT_PATH) -> dbfsDriver.mkdir(path.dropPrefix(1))
    else -> Result.failure(IllegalArgumentException(DbMessagesBundle.message("rfs.illegal.path.prefix")))
  }

  /**
   * Creating at the root reuses the mkdir-over-root message and fails without calling either
   * sub-driver.
   */
  override fun create(path: RfsPath, overwrite: Boolean): SafeResult<FileInfo> = when {
    path == root ->
      ErrorResult(IllegalArgumentException(MessagesBundle.message("rfs.cant.mkdir.over.root")))
    path.startsWith(WORKSPACE_ROOT_PATH) ->
      workspaceDriver.create(path.dropPrefix(1), overwrite)
    path.startsWith(DBFS_ROOT_PATH) ->
      dbfsDriver.create(path.dropPrefix(1), overwrite)
    else ->
      ErrorResult(IllegalArgumentException(DbMessagesBundle.message("rfs.illegal.path.prefix")))
  }

  /**
   * There is no separate root branch, so any path that matches neither prefix gets an ErrorResult.
   */
  override fun getWriteStream(path: RfsPath, overwrite: Boolean, createParents: Boolean): SafeResult<OutputStream> = when {
    path.startsWith(WORKSPACE_ROOT_PATH) -> workspaceDriver.getWriteStream(path.dropPrefix(1), overwrite, createParents)
    path.startsWith(DBFS_ROOT_PATH) -> dbfsDriver.getWriteStream(path.dropPrefix(1), overwrite, createParents)
    else -> ErrorResult(IllegalArgumentException(DbMessagesBundle.message("rfs.illegal.path.prefix")))
  }

  /**
   * The root and unknown prefixes are both ignored without an error. Only the two prefixed
   * branches reach a sub-driver.
   */
  fun importFile(toPath: RfsPath, inputStream: FileInputStream, exportFormat: ExportFormat?) {
    when {
      toPath == root -> Unit
      toPath.startsWith(WORKSPACE_ROOT_PATH) -> workspaceDriver.importFile(toPath.dropPrefix(1), inputStream, exportFormat)
      toPath.startsWith(DBFS_ROOT_PATH) -> dbfsDriver.importFile(toPath.dropPrefix(1), inputStream, exportFormat)
    }
  }

  override fun addListener(listener: DriverRfsListener) {
    // The sub-driver reports paths relative to its own root. Each callback puts DBFS_ROOT_PATH in
    // front through replacePrefix(0, ...), so the outer listener sees paths in this driver's tree.
    val dbfsListener = object : DriverRfsListener {
      private fun wrapPath(path: RfsPath): RfsPath = path.replacePrefix(0, DBFS_ROOT_PATH)

      override fun nodeUpdated(path: RfsPath) {
        listener.nodeUpdated(wrapPath(path))
      }

      override fun fileInfoLoaded(path: RfsPath, fileInfo: SafeResult<FileInfo>) {
        listener.fileInfoLoaded(wrapPath(path), fileInfo)
      }

      override fun childrenLoaded(path: RfsPath, children: SafeResult<RfsFileInfoChildren>) {
        listener.childrenLoaded(wrapPath(path), children)
      }

      override fun treeUpdated(path: RfsPath, propagate: Boolean) {
        listener.treeUpdated(wrapPath(path), propagate)
      }
    }
    dbfsDriver.addListener(dbfsListener)
    // This wrapper mirrors the DBFS one but uses WORKSPACE_ROOT_PATH, so events from either
    // sub-driver arrive under their own branch.
    val workspaceListener = object : DriverRfsListener {
      private fun wrapPath(path: RfsPath): RfsPath = path.replacePrefix(0, WORKSPACE_ROOT_PATH)

      override fun nodeUpdated(path: RfsPath) {
        listener.nodeUpdated(wrapPath(path))
      }

      override fun treeUpdated(path: RfsPath, propagate: Boolean) {
        listener.treeUpdated(wrapPath(path), propagate)
      }

      override fun fileInfoLoaded(path: RfsPath, fileInfo: SafeResult<FileInfo>) {
        listener.fileInfoLoaded(wrapPath(path), fileInfo)
      }

      override fun childrenLoaded(path: RfsPath, children: SafeResult<RfsFileInfoChildren>) {
        listener.childrenLoaded(wrapPath(path), children)
      }
    }
    workspaceDriver.addListener(workspaceListener)
    super.addListener(listener)
    // The exact wrapper instances are stored because the sub-drivers can only remove the objects
    // that were registered with them.
    listenerWrappers[listener] = dbfsListener to workspaceListener
  }

  override fun removeListener(listener: DriverRfsListener) {
    // A listener with no stored wrappers returns early, so super.removeListener is not called for
    // it either.
    val (dbfsListener, workspaceListener) = listenerWrappers.remove(listener) ?: return
    dbfsDriver.removeListener(dbfsListener)
    workspaceDriver.removeListener(workspaceListener)

    super.removeListener(listener)
  }

  override fun getCachedFileInfo(rfsPath: RfsPath): SafeResult<FileInfo?>? = when {
    // Only the root uses this driver's own cache; prefixed paths read the sub-driver's cache, and
    // an unknown prefix throws.
    rfsPath == root -> super.getCachedFileInfo(rfsPath)
    rfsPath.startsWith(WORKSPACE_ROOT_PATH) -> workspaceDriver.getCachedFileInfo(rfsPath.dropPrefix(1))
    rfsPath.startsWith(DBFS_ROOT_PATH) -> dbfsDriver.getCachedFileInfo(rfsPath.dropPrefix(1))
    else -> error("Wrong path $rfsPath")
  }

  fun hasMetaInfo(rfsPath: RfsPath, project: Project): Boolean = when {
    // The root never has meta info; other paths ask the sub-driver that owns their prefix.
    rfsPath == root -> false
    rfsPath.startsWith(WORKSPACE_ROOT_PATH) -> workspaceDriver.hasMetaInfo(rfsPath.dropPrefix(1), project)
    rfsPath.startsWith(DBFS_ROOT_PATH) -> dbfsDriver.hasMetaInfo(rfsPath.dropPrefix(1), project)
    else -> error("Wrong path $rfsPath")
  }

  /**
   * Unlike the other methods, this one dispatches on the type of the origin info from DbRfsUtils
   * rather than on the path prefix. The root yields OkResult(null), and an origin of any other
   * type throws.
   */
  fun getMetaFileInfo(fileInfo: FileInfo, project: Project): SafeResult<List<SchemaInfoPart>?> = when {
    fileInfo.path == root -> OkResult(null)
    DbRfsUtils.getOriginInfo(fileInfo) is DatabricksWorkspaceFileInfo ->
      workspaceDriver.getMetaFileInfo(DbRfsUtils.getOriginInfo(fileInfo), project)
    DbRfsUtils.getOriginInfo(fileInfo) is DbfsFileInfo ->
      dbfsDriver.getMetaFileInfo(DbRfsUtils.getOriginInfo(fileInfo), project)
    else -> error("Wrong path $fileInfo")
  }
}
