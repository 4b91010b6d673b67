/*
 * Connects the Zeppelin editor of a local note file to a remote Zeppelin server, picked by the
 * config id stored on the file. Construction registers an action handler and marks the note
 * loaded. It also stores the container in the file's user data, then connects on a pooled thread.
 * Each connection gets a fresh disposable owned by both this container and the driver. That
 * disposable holds the note connection teardown and the per-connection handlers, so disposing
 * either parent removes them. Changing config or disposing removes the connection and aborts
 * running cells.
 */
package com.intellij.bigdatatools.zeppelin.components.containers

import com.intellij.bigdatatools.zeppelin.components.connections.ZeppelinConnectionListener
import com.intellij.bigdatatools.zeppelin.components.containers.service.ZeppelinExecutionListener
import com.intellij.bigdatatools.zeppelin.components.containers.service.ZeppelinLocalNoteActionHandler
import com.intellij.bigdatatools.zeppelin.controllers.editor.ZeppelinNoteLoadPromise
import com.intellij.bigdatatools.zeppelin.controllers.remote.NonSynchronizedRemoteNoteComponent
import com.intellij.bigdatatools.zeppelin.dependency.action.OpenDependencySettingHandler
import com.intellij.bigdatatools.zeppelin.drivers.ZeppelinDriverManager
import com.intellij.bigdatatools.zeppelin.editor.ZeppelinEditor
import com.intellij.bigdatatools.zeppelin.file.ZeppelinFileUtil
import com.intellij.bigdatatools.zeppelin.interpreters.components.InterpretersActionsHandler
import com.intellij.bigdatatools.zeppelin.models.notebook.ParagraphStatus
import com.intellij.bigdatatools.zeppelin.models.notebook.ZeppelinNotebook
import com.intellij.bigdatatools.zeppelin.settings.RemoteConfig
import com.intellij.bigdatatools.zeppelin.settings.ZeppelinConnectionConfigs
import com.intellij.bigdatatools.zeppelin.statistics.ZeppelinNotebookUsageCollector
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.invokeAndWaitIfNeeded
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.util.Computable
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.bigdatatools.common.util.executeOnPooledThread
import com.jetbrains.bigdatatools.common.util.invokeLater

class ZeppelinLocalNoteContainer(override val zeppelinEditor: ZeppelinEditor) : ZeppelinNoteContainer {
  override val project: Project = zeppelinEditor.editor.project ?: error("Project is null")

  private val noteVirtualFile = zeppelinEditor.file
  private val notebook: ZeppelinNotebook = zeppelinEditor.note

  override val originVirtualFile: VirtualFile = noteVirtualFile.originFile

  val configs: List<RemoteConfig>
    get() = ZeppelinConnectionConfigs.getEnabledConfigs(project)

  /**
   * Resolved on every access, so this is null once the stored id matches no enabled config.
   */
  private val currentConfig: RemoteConfig?
    get() {
      val configId = ZeppelinFileUtil.getConfigId(noteVirtualFile)
      return configs.find { it.id == configId }
    }

  /**
   * Empty placeholder until createConnection replaces it on each connect.
   */
  private var curConfigDisposable: Disposable = Disposable { }

  init {
    // The identity hash gives each editor instance its own id, which is passed with the editor
    // when the note connection is created and destroyed.
    ZeppelinFileUtil.setContainerId(zeppelinEditor.file, System.identityHashCode(zeppelinEditor).toString())
    Disposer.register(this, ZeppelinLocalNoteActionHandler(zeppelinEditor))
    ZeppelinNoteLoadPromise.makeLoaded(zeppelinEditor, null)

    noteVirtualFile.putUserData(ZeppelinNoteContainer.CONTAINER_KEY, this)
    collectStatistic()

    // The connect work, including the synchronous driver refresh, runs on a pooled thread.
    executeOnPooledThread { createConnection() }
  }

  override fun dispose() {
    removeConnection()
  }

  /**
   * A null config keeps the stored id, so the same config reconnects. Removal runs before the id
   * changes, so currentConfig still resolves the old id when deciding whether to dispose.
   */
  fun setNewConfig(config: RemoteConfig?) {
    executeOnPooledThread {
      removeConnection()
      if (config != null) {
        ZeppelinFileUtil.setConfigId(noteVirtualFile, config.id)
      }
      createConnection()
    }
  }

  private fun createConnection() {
    // Cleared until onConnected stores the server's temp notebook id.
    ZeppelinFileUtil.setNotebookId(noteVirtualFile, "")

    curConfigDisposable = Disposable { }
    // Registered before the early returns, so a disposable always exists even with no config or
    // driver.
    Disposer.register(this, curConfigDisposable)

    val curConfigId = currentConfig?.id ?: return
    val driver = ZeppelinDriverManager.getDriver(project, curConfigId) ?: return
    // A second parent, so disposing the driver also tears this connection down.
    Disposer.register(driver, curConfigDisposable)

    val connectionManager = driver.connectionManager
    connectionManager.refreshConnectionSync()

    val containerId = ZeppelinFileUtil.getContainerId(zeppelinEditor.file) ?: ""
    val noteConnection = connectionManager.createNoteConnectionForEditor(containerId, zeppelinEditor, "")
    Disposer.register(curConfigDisposable,
                      Disposable { connectionManager.destroyNoteCachedConnectionForEditor(containerId, zeppelinEditor) })

    noteConnection.addListener(object : ZeppelinConnectionListener {
      override fun onConnected() {
        // If the server returns no temp notebook, the file keeps the empty id set above.
        var tempNoteId = connectionManager.getInstanceConnection().api.getTempNotebook()?.id ?: return
        ZeppelinFileUtil.setNotebookId(noteVirtualFile, tempNoteId)

        // A new id is pushed to the note connection. Otherwise the note is unchanged, and only the
        // project root modification count is bumped.
        if (noteConnection.noteId != tempNoteId) {
          noteConnection.updateNoteId(tempNoteId)
        }
        else {
          invokeDependencyResolverUpdate()
        }
      }
    })

    Disposer.register(curConfigDisposable, OpenDependencySettingHandler(zeppelinEditor))
    Disposer.register(curConfigDisposable, InterpretersActionsHandler(zeppelinEditor))
    Disposer.register(curConfigDisposable, NonSynchronizedRemoteNoteComponent(zeppelinEditor, noteConnection))
    Disposer.register(curConfigDisposable, ZeppelinExecutionListener(zeppelinEditor, noteConnection))
    // Asynchronous refresh, which can later fire onConnected above.
    noteConnection.refreshConnectionAsync()
  }

  private fun removeConnection() {
    // Disposal only happens while the stored id matches an enabled config. Running cells are
    // aborted in either case.
    if (currentConfig != null) {
      Disposer.dispose(curConfigDisposable)
    }

    stopAllExecutingCells(notebook)
  }

  private fun invokeDependencyResolverUpdate() {
    invokeLater {
      val projectRootManager = ProjectRootManager.getInstance(project)
      // Incrementing the root modification count needs a write action, hence invokeLater and then
      // runWriteAction.
      ApplicationManager.getApplication().runWriteAction(object : Computable<Unit> {
        override fun compute() {
          projectRootManager.incModificationCount()
        }
      })
    }
  }

  private fun collectStatistic() {
    ZeppelinNotebookUsageCollector.noteOpened(
      project,
      notebook,
      noteVirtualFile,
      false
    )
  }

  companion object {
    fun stopAllExecutingCells(notebook: ZeppelinNotebook) {
      // Runs inline when already on the dispatch thread, and otherwise blocks the pooled caller
      // until the change is applied.
      invokeAndWaitIfNeeded {
        notebook.performModification {
          // Only launched cells are marked ABORT, and the rest keep their status.
          notebook.cells.filter { it.isLaunched }.forEach { it.status = ParagraphStatus.ABORT }
        }
      }
    }
  }
}
