/*
 * Connects a notebook editor to a Databricks driver. Running, stopping and restarting cells are
 * delegated to a DbExecutionService, and REST failures are turned into messages the user can read.
 * Construction first makes sure the note stores a default language, then binds the executor to the
 * cluster named in the file by creating a dependency manager for that cluster. Each cluster change
 * needs a new call to onClusterSelect, which disposes the previous manager before creating the
 * next one. Both the execution service and every dependency manager are registered as disposable
 * children of the executor, so disposing the executor also disposes them.
 */
package com.jetbrains.bigdatatools.databricks.note.executor

import com.intellij.bigdatatools.notebooks.core.api.editor.NotebookEditor
import com.intellij.bigdatatools.notebooks.core.api.executor.NoteExecutionListener
import com.intellij.bigdatatools.notebooks.core.api.executor.NoteExecutorBase
import com.intellij.bigdatatools.notebooks.core.api.executor.PresentableException
import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookCell
import com.intellij.bigdatatools.notebooks.core.impl.file.NotebookVirtualFile
import com.intellij.bigdatatools.notebooks.core.impl.nbformat.BasicNotebookImpl
import com.intellij.bigdatatools.zeppelin.file.ZeppelinFileUtil
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.common.connection.exception.impl.RestResponseException
import com.jetbrains.bigdatatools.common.rfs.driver.DriverConnectionStatus
import com.jetbrains.bigdatatools.databricks.client.DatabricksClient
import com.jetbrains.bigdatatools.databricks.data.DatabricksDataManager
import com.jetbrains.bigdatatools.databricks.dependencies.DatabricksClusterDependencyManger
import com.jetbrains.bigdatatools.databricks.model.DbNoteLanguage
import com.jetbrains.bigdatatools.databricks.note.executor.actions.DatabricksClusterChooseAction
import com.jetbrains.bigdatatools.databricks.note.executor.actions.DatabricksOpenDependenciesAction
import com.jetbrains.bigdatatools.databricks.note.executor.actions.DatabricksOpenNoteSettingsAction
import com.jetbrains.bigdatatools.databricks.note.executor.actions.DatabricksSaveToRemoteAction
import com.jetbrains.bigdatatools.databricks.rfs.DatabricksDriver

class DatabricksNoteExecutor(val driver: DatabricksDriver, val noteEditor: NotebookEditor) : NoteExecutorBase() {
  private val file = noteEditor.file

  /**
   * Registered under this executor, so it is disposed together with it.
   */
  internal val executionService = DbExecutionService(driver, file, noteEditor.project).also { Disposer.register(this, it) }

  /**
   * Null while the file names no cluster; a new instance is created on every cluster change and
   * the old one is never reused.
   */
  var dependencyManager: DatabricksClusterDependencyManger? = null
    private set

  val dataManager: DatabricksDataManager = driver.dataManager

  /**
   * The driver's external id doubles as this executor's id.
   */
  override val id: String = driver.externalId

  private val clusterChooseAction = DatabricksClusterChooseAction(noteEditor.project, file, this)
  private val dbOpenNoteSettingsAction = DatabricksOpenNoteSettingsAction(noteEditor)

  private val saveToRemoteAction = DatabricksSaveToRemoteAction(noteEditor, driver)

  private val openDependencies = DatabricksOpenDependenciesAction(this)

  /**
   * The default language is stored as the executor is created.
   */
  init {
    setDefaultLanguage()
    // A file that already names a cluster gets its dependency manager at construction time.
    onClusterSelect()
  }

  override fun getConnectionStatus(): DriverConnectionStatus = dataManager.client.connectionStatus

  override fun getPresentableName(): String = driver.presentableName

  // Nothing asks for these listeners; the editor's executionProgressController is not written.
  override fun getNoteExecutionListeners(): List<NoteExecutionListener> = emptyList()

  private fun setDefaultLanguage() {
    val note = noteEditor.note as BasicNotebookImpl
    // Only a missing language is filled in, so a language already stored in the note is kept.
    note.performModification {
      with(DbNoteMapper) {
        if (note.dbDefaultLanguage == null) {
          note.dbDefaultLanguage = DbNoteLanguage.SCALA
        }
      }
    }
  }

  fun onClusterSelect() {
    // The old cluster's manager is disposed and dropped first, so no manager for a previous
    // cluster stays live, including when the new id is blank.
    dependencyManager?.let { Disposer.dispose(it) }
    dependencyManager = null
    val clusterId = DbFileUtils.getClusterId(file)
    // A null or blank cluster id counts as no cluster: the config specification is reset to an
    // empty string and no manager is created.
    if (!clusterId.isNullOrBlank()) {
      ZeppelinFileUtil.setConfigSpecification(file, clusterId)

      // Also registered as a child of the executor, so it is disposed with the executor even if
      // the cluster never changes again.
      val manger = DatabricksClusterDependencyManger(this, clusterId).also { Disposer.register(this, it) }
      dependencyManager = manger
      dependencyManager?.updateDependencies()
    }
    else {
      ZeppelinFileUtil.setConfigSpecification(file, "")
    }
  }

  override fun connect() {
    // Connecting only refreshes dependencies, and does nothing while no cluster is selected.
    dependencyManager?.updateDependencies()
  }

  override fun disconnect() {
  }

  override fun runCell(cell: NotebookCell) {
    withErrorTransform { executionService.runCell(cell) }
  }

  override fun stopCell(cell: NotebookCell) {
    withErrorTransform { executionService.stopCell(cell) }
  }

  /**
   * Restarts the whole execution context rather than anything specific to this cell.
   */
  override fun restartInterpreter(cell: NotebookCell) {
    withErrorTransform { executionService.restartContext() }
  }

  override fun getNoteExecutorToolbarActions(): List<AnAction> = listOf(clusterChooseAction,
                                                                        dbOpenNoteSettingsAction,
                                                                        saveToRemoteAction,
                                                                        openDependencies)

  /**
   * Wraps each service call. A RestResponseException whose body DatabricksClient can parse as an
   * execution error is rethrown as a PresentableException that carries that error text and keeps
   * the original as its cause. When parsing yields null, the original exception is rethrown
   * unchanged. Exceptions of any other type pass through untouched.
   */
  fun withErrorTransform(request: () -> Unit) {
    try {
      request()
    }
    catch (t: RestResponseException) {
      val content = t.data.contentString
      val message = DatabricksClient.parseExecutionError(content) ?: throw t
      throw PresentableException(message.error, t)
    }
  }
}
