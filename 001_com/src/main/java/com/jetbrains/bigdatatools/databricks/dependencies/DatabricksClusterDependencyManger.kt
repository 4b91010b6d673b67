/*
 * Keeps a project module in step with the libraries of one Databricks cluster used by a note.
 * updateDependencies runs as a background task. It reads the libraries installed on the cluster
 * and those of its runtime, converts the Maven ones, appends the user's stored dependencies,
 * resolves their roots and writes everything into a module keyed by the node id. resolvingLibs and
 * resolveIndicator are guarded by synchronized(this): a later run with a different library set
 * cancels the earlier one, and a run with an identical set stops. Both
 * launchResolveDependenciesForAllProject and updateUserLibs lead into updateDependencies.
 */
package com.jetbrains.bigdatatools.databricks.dependencies

import com.intellij.bigdatatools.zeppelin.dependency.NoteDependencyManager
import com.intellij.bigdatatools.zeppelin.dependency.collector.user.ZeppelinUserDependenciesStorage
import com.intellij.bigdatatools.zeppelin.dependency.model.ZeppelinLibrary
import com.intellij.bigdatatools.zeppelin.dependency.model.ZeppelinLibraryType
import com.intellij.bigdatatools.zeppelin.dependency.module.NoteModuleSynchronizer
import com.intellij.bigdatatools.zeppelin.dependency.module.ZeppelinModuleUtils
import com.intellij.bigdatatools.zeppelin.dependency.resolver.ZepDepRootsResolverService
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.util.launchBackgroundTask
import com.jetbrains.bigdatatools.databricks.client.DatabricksClient
import com.jetbrains.bigdatatools.databricks.data.DatabricksDataManager
import com.jetbrains.bigdatatools.databricks.note.executor.DatabricksNoteExecutor
import com.jetbrains.bigdatatools.databricks.rfs.DatabricksDriver
import com.jetbrains.bigdatatools.databricks.util.DbMessagesBundle

class DatabricksClusterDependencyManger(private val executor: DatabricksNoteExecutor, val clusterId: String) : NoteDependencyManager {
  private val connectionId = executor.driver.connectionData.innerId
  /**
   * Plain string concatenation. It keys the user-dependency storage, the getSdk lookup and the
   * isLibraryResolved check.
   */
  private val id = connectionId + clusterId

  private val project = executor.noteEditor.project
  /**
   * Non-empty only while a resolve run is current, so isResolving just tests it; it holds that
   * run's full library set for the duplicate check.
   */
  private var resolvingLibs: List<ZeppelinLibrary> = listOf()
  private var resolveIndicator: ProgressIndicator? = null
  /**
   * Converted cluster and runtime libraries from the latest update, replaced as a whole on each
   * run; user dependencies are appended later in getAllLibraries.
   */
  private var remoteLibraries: List<ZeppelinLibrary> = listOf()
  private val driver: DatabricksDriver = executor.driver
  private val manager: DatabricksDataManager = driver.dataManager
  private val client: DatabricksClient = manager.client

  override fun dispose() {
  }

  override fun getSdk(project: Project): Sdk? {
    return ZeppelinModuleUtils.getModule(project, id)?.let { module ->
      ModuleRootManager.getInstance(module).sdk
    }
  }

  override fun isResolving(project: Project): Boolean {
    return resolvingLibs.isNotEmpty()
  }

  private fun getUserDependencies(): List<ZeppelinLibrary> {
    return ZeppelinUserDependenciesStorage.getUserDependencies(project, id).map { ZeppelinLibrary(it, ZeppelinLibraryType.USER) }
  }

  override fun getAllLibraries(): List<ZeppelinLibrary> {
    return remoteLibraries + getUserDependencies()
  }

  override fun isLibraryResolved(project: Project, library: ZeppelinLibrary): Boolean {
    return NoteModuleSynchronizer.isExists(project, id, library)
  }

  override fun launchResolveDependenciesForAllProject(force: Boolean) {
    updateDependencies()
  }

  override fun updateUserLibs(libs: List<ZeppelinLibrary>) {
    // Only USER entries are stored; INTERPRETER and BUILTIN entries are rebuilt from the cluster
    // on each update.
    val userDeps = libs.filter { it.type == ZeppelinLibraryType.USER }.map { it.dep }
    ZeppelinUserDependenciesStorage.replaceDependencies(project, id, userDeps)
    updateDependencies()
  }

  fun updateDependencies() {
    launchBackgroundTask(executor.noteEditor.project, DbMessagesBundle.message("update.dependencies.progress.title"), true) {
      // Cancels this task's indicator when the manager is disposed.
      Disposer.register(this) { it.cancel() }
      // When the connection is down, nothing is fetched and no state changes.
      if (!executor.getConnectionStatus().isConnected)
        return@launchBackgroundTask
      it.text2 = DbMessagesBundle.message("note.dependency.calculate.list")
      val dbClusterLibs = getClusterLibraries(clusterId)
      val dbRuntimeLibs = getRuntimeLibraries(clusterId)
      // Non-Maven libraries map to null and are dropped; PyPI ones are picked up separately as
      // noteDeps below.
      val convertedClusterLibs = with(DbLibraryTransforms) { dbClusterLibs.mapNotNull { it.toZepLibrary(ZeppelinLibraryType.INTERPRETER) } }
      val convertedRuntimeLibs = with(DbLibraryTransforms) { dbRuntimeLibs.mapNotNull { it.toZepLibrary(ZeppelinLibraryType.BUILTIN) } }
      // Assigned before the cancellation check, so a run canceled after this point still updates
      // getAllLibraries.
      remoteLibraries = convertedClusterLibs + convertedRuntimeLibs
      val allLibs = convertedClusterLibs + convertedRuntimeLibs + getUserDependencies()
      if (it.isCanceled)
        return@launchBackgroundTask
      synchronized(this) {
        // The same library set is already being resolved: let that run finish and stop here
        if (resolvingLibs == allLibs) {
          return@launchBackgroundTask
        }
        else {
          // A different set supersedes the older run: its indicator is canceled and this run's
          // indicator becomes current.
          resolveIndicator?.cancel()
          resolvingLibs = allLibs
          resolveIndicator = it
        }
      }
      try {
        val nodeId = executor.driver.externalId + clusterId
        // The resolver receives the project only for per-project connections, otherwise null.
        val project = if (driver.connectionData.isPerProject) executor.noteEditor.project else null

        val zepDepRootsResolverService = ZepDepRootsResolverService.getInstance()
        val noteDeps = with(DbLibraryTransforms) { dbClusterLibs.mapNotNull { it.toNoteDependency() } + dbRuntimeLibs.mapNotNull { it.toNoteDependency() } }
        val depRoots = zepDepRootsResolverService.resolveOrGetFromCache(
          allLibs,
          emptyList(),
          project,
          nodeId,
          it, false)
        // Libraries are split by isModule: non-module ones go with their resolved roots, module
        // ones are passed separately, along with the PyPI note dependencies.
        NoteModuleSynchronizer.createOrUpdateModuleWithDependencies(this.project, nodeId,
                                                                    allLibs.filter { !it.dep.isModule },
                                                                    depRoots,
                                                                    allLibs.filter { it.dep.isModule },
                                                                    noteDeps,
                                                                    this)
      }
      finally {
        synchronized(this) {
          // The state is cleared only if this run is still current; a superseding run has already
          // replaced resolveIndicator, and its state must survive.
          if (resolveIndicator === it) {
            resolvingLibs = emptyList()
            resolveIndicator = null
          }
        }
      }
    }
  }

  private fun getRuntimeLibraries(clusterId: String): List<com.jetbrains.bigdatatools.databricks.model.Library> {
    val cluster = client.getCluster(clusterId)
    // Matches the cluster's sparkVersion to a runtime key; if none matches, error throws and the
    // task ends before remoteLibraries is set.
    val runtime = client.clusterRuntimeVersions.firstOrNull { it.key == cluster.sparkVersion } ?: error("Runtime is not found")
    return DbRuntimeDependenciesProvider.getRuntimeLibraries(runtime)
  }

  private fun getClusterLibraries(clusterId: String): List<com.jetbrains.bigdatatools.databricks.model.Library> {
    return client.getClusterLibraries(clusterId).map { it.library }
  }
}
