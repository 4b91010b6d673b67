/*
 * Runs notebook cells on a remote cluster: it sends each cell's text as a command to an execution
 * context, then polls that command's status until it finishes. runCell first attaches to a
 * context, reusing the stored one if the server reports it Running or Pending and creating one
 * otherwise. It then saves the returned command id on the cell and registers the cell in
 * launchedCells. A periodic updater started in init polls the registered cells and drops each one
 * once it no longer reports as launched. destroyExecutionContext stops that updater and clears the
 * context id, the attachment flag and the registered cells.
 */
package com.jetbrains.bigdatatools.databricks.note.executor

import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookCell
import com.intellij.bigdatatools.notebooks.core.impl.file.NotebookVirtualFile
import com.intellij.bigdatatools.notebooks.core.impl.nbformat.BasicNotebookImpl
import com.intellij.bigdatatools.zeppelin.models.notebook.ZeppelinCell
import com.intellij.openapi.Disposable
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.util.SimpleRfsUpdater
import com.jetbrains.bigdatatools.databricks.model.DbNoteLanguage
import com.jetbrains.bigdatatools.databricks.model.ExecutionContextStatus
import com.jetbrains.bigdatatools.databricks.rfs.DatabricksDriver
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

class DbExecutionService(val driver: DatabricksDriver, val noteFile: NotebookVirtualFile, val project: Project) : Disposable {
  private val updater = SimpleRfsUpdater(this, 2000, true)
  val dataManager = driver.dataManager
  private val client = dataManager.client
  /**
   * Used as a concurrent set of cells whose commands are still being polled, so runCell can add
   * cells while the poller iterates and removes them.
   */
  private val launchedCells = ConcurrentHashMap<NotebookCell, Unit>()
  private val notebook = noteFile.notebook as BasicNotebookImpl
  /**
   * Set once a context has been reused or created and cleared by destroyExecutionContext; while it
   * is true, runCell skips all server calls for attaching.
   */
  private val isAttachedToExecutionContext = AtomicBoolean(false)

  init {
    // Polling begins at construction, and destroyExecutionContext stops it.
    updater.scheduleUpdate { updateLaunchedCells() }
  }

  // Stored in the notebook metadata, no backing field
  var executionContextId: String?
    get() = with(DbNoteMapper) { notebook.executionContextId }
    private set(value: String?) {
      with(DbNoteMapper) { notebook.executionContextId = value }
    }

  fun getExecutionClusterId(): String? = DbFileUtils.getClusterId(noteFile)

  override fun dispose() {
  }


  /**
   * False unless a context was attached and the data manager knows the selected cluster; a missing
   * cluster id also gives false.
   */
  val isAttachedAndConnected: Boolean
    get() {
      if (isAttachedToExecutionContext.get()) {
        getExecutionClusterId()?.let { dataManager.getCluster(it) } ?: return false
        return true
      }
      return false
    }

  fun runCell(cell: NotebookCell) {
    // Running a cell whose previous command is still being polled is rejected rather than queued.
    if (launchedCells.containsKey(cell))
      throw IllegalStateException("Cell is launched")


    attachClusterIfRequired()

    val contextId = executionContextId ?: throw IllegalStateException("Execution Context Id is not set")
    val clusterId = getExecutionClusterId() ?: throw IllegalStateException("Execution Cluster Id is not set")

    val text = (cell as ZeppelinCell).text
    val interpreter = cell.interpreterCode
    // Example: for a cell "%sql select 1" the interpreter is "sql", so the language is SQL and the
    // content sent is " select 1". An empty interpreter uses the notebook's default language, or
    // Scala if none is set; an unknown one such as "r" also becomes Scala.
    val lang = if (interpreter.isEmpty()) {
      with(DbNoteMapper) { notebook.dbDefaultLanguage } ?: DbNoteLanguage.SCALA
    }
    else {
      when (interpreter) {
        "sql" -> DbNoteLanguage.SQL
        "scala" -> DbNoteLanguage.SCALA
        "python" -> DbNoteLanguage.PYTHON
        else -> DbNoteLanguage.SCALA
      }
    }

    val commandId = client.executeCommand(clusterId = clusterId,
                                          contextId = contextId,
                                          langId = lang.code,
                                          content = text.removePrefix("%" + interpreter))
    // The command id must be stored before the cell is registered in launchedCells. The poller reads it
    // through getIdsForRemoteRequest, and without it a poll would throw "Command Id is not set".
    cell.note.performModification {
      with(DbNoteMapper) { cell.commandId = commandId }
    }
    launchedCells[cell] = Unit
    // Polls at once so the new status shows without waiting for the next scheduled tick.
    updater.invokeUpdateImmediately()
  }

  fun stopCell(cell: NotebookCell) {
    val commandId = with(DbNoteMapper) { cell.commandId } ?: throw IllegalStateException("Command Id is not set")
    val contextId = executionContextId ?: throw IllegalStateException("Execution Context Id is not set")
    val clusterId = getExecutionClusterId() ?: throw IllegalStateException("Execution Cluster Id is not set")

    client.cancelCommand(commandId = commandId,
                         contextId = contextId,
                         clusterId = clusterId)
    // The cell stays in launchedCells; the poller removes it only after the remote status stops
    // reporting it as launched.
    updater.invokeUpdateImmediately()
  }

  fun restartCluster() {
    // Without both ids this does nothing, not even a cluster restart.
    val contextId = executionContextId ?: return
    val clusterId = getExecutionClusterId() ?: return
    destroyExecutionContext(clusterId, contextId)
    client.restartCluster(clusterId)
  }

  fun restartContext() {
    val contextId = executionContextId
    val clusterId = getExecutionClusterId()
    // Local state is reset even when either id is null; the remote context is then left untouched.
    destroyExecutionContext(clusterId, contextId)
  }

  fun destroyExecutionContext(clusterId: String?, contextId: String?) {
    // Local state is cleared before the remote call, so the service is detached even if
    // destroyExecutionContextStatus throws.
    updater.stopUpdate()
    executionContextId = null
    isAttachedToExecutionContext.set(false)
    launchedCells.clear()
    if (contextId != null && clusterId != null) {
      client.destroyExecutionContextStatus(contextId, clusterId)
    }
  }

  private fun updateLaunchedCells(): Boolean {
    // While disconnected nothing is polled, and launched cells stay registered until the
    // connection returns.
    if (driver.fileInfoManager.connectionStatus.isConnected) {
      // A snapshot is iterated, so removals made in the loop do not affect it; a failure on one
      // cell is logged and the other cells are still polled.
      val curLaunched = launchedCells.toMap()
      for (cell in curLaunched.keys) {
        try {
          val isFinished = updateCellFromRemote(cell as ZeppelinCell)
          if (isFinished) {
            launchedCells.remove(cell)
          }
        }
        catch (t: Throwable) {
          LOG.warn("Cannot update cell", t)
        }
      }
    }
    return false
  }

  private fun updateCellFromRemote(cell: ZeppelinCell): Boolean {
    val (commandId, contextId, clusterId) = getIdsForRemoteRequest(cell)
    val executionCommandInfo = client.getCommandStatus(commandId, contextId, clusterId)
    with(DbNoteMapper) { cell.setDbStatus(executionCommandInfo.status) }
    with(DbNoteMapper) { cell.setDbResults(executionCommandInfo, client) }

    return !cell.isLaunched
  }

  private fun attachClusterIfRequired() {
    if (isAttachedToExecutionContext.get())
      return

    val contextId = executionContextId
    val clusterId = getExecutionClusterId() ?: throw IllegalStateException("Cluster is not selected")
    if (contextId != null) {
      val reusableStatuses = setOf(ExecutionContextStatus.Running, ExecutionContextStatus.Pending)
      val status = client.getExecutionContextStatusOrNull(contextId, clusterId)
      // A null status, meaning the context cannot be found, or any other status falls through and
      // replaces the stored id with a new context.
      if (status in reusableStatuses) {
        executionContextId = contextId
        isAttachedToExecutionContext.set(true)

        return
      }
    }
    executionContextId = createExecutionContext(clusterId)
    isAttachedToExecutionContext.set(true)

  }


  private fun createExecutionContext(clusterId: String): String {
    // Contexts are always created as Scala. Each command passes its own language to executeCommand.
    return client.createExecutionContext(DbNoteLanguage.SCALA.code, clusterId)
  }

  private fun getIdsForRemoteRequest(cell: ZeppelinCell): Triple<String, String, String> {
    // Throws when any id is missing; in the poller, that exception is caught and logged for this
    // cell only.
    val commandId = with(DbNoteMapper) { cell.commandId } ?: throw IllegalStateException("Command Id is not set")
    val contextId = executionContextId ?: throw IllegalStateException("Execution Context Id is not set")
    val clusterId = getExecutionClusterId() ?: throw IllegalStateException("Execution Cluster Id is not set")

    return Triple(commandId, contextId, clusterId)
  }

  fun startCluster() {
    val clusterId = getExecutionClusterId() ?: return
    client.startCluster(clusterId)
  }

  companion object {
    private val LOG = Logger.getInstance(this::class.java)
  }
}
