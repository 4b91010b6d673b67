package com.intellij.bigdatatools.zeppelin.components.instance

import com.intellij.bigdatatools.zeppelin.api.remote.ZeppelinApi
import com.intellij.bigdatatools.zeppelin.components.ZeppelinInstanceCachedConnection
import com.intellij.bigdatatools.zeppelin.components.ZeppelinNoteCachedConnection
import com.intellij.bigdatatools.zeppelin.drivers.ZeppelinDriverManager
import com.intellij.bigdatatools.zeppelin.editor.ZeppelinEditor
import com.intellij.bigdatatools.zeppelin.file.ZeppelinFileUtil
import com.intellij.bigdatatools.zeppelin.settings.RemoteConfig
import com.intellij.bigdatatools.zeppelin.settings.ZeppelinConnectionData
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import java.util.concurrent.ConcurrentHashMap

/**
 * The connections of one Zeppelin driver: the server's API and the instance connection.
 */
class ZeppelinConnectionManager(val project: Project?, val connectionData: ZeppelinConnectionData, val config: RemoteConfig) : Disposable {
  val api: ZeppelinApi = ZeppelinApi(connectionData).also { Disposer.register(this, it) }

  private val instanceConnection = ZeppelinInstanceCachedConnection(project, config, api).also { Disposer.register(this, it) }

  fun getInstanceConnection(): ZeppelinInstanceCachedConnection = instanceConnection

  /** Connects (version, login, interpreter settings) on the calling thread. */
  fun refreshConnectionSync() {
    instanceConnection.connect()
  }

  /** The note connections of the open editors, by the id of the editor's container. */
  private val noteConnections = ConcurrentHashMap<String, Pair<ZeppelinEditor, ZeppelinNoteCachedConnection>>()

  /** A connection to the note [noteId] for the editor of container [containerId]; it connects on refresh. */
  fun createNoteConnectionForEditor(containerId: String, editor: ZeppelinEditor, noteId: String): ZeppelinNoteCachedConnection {
    destroyNoteCachedConnectionForEditor(containerId, editor)
    val connection = ZeppelinNoteCachedConnection(instanceConnection, noteId).also { Disposer.register(this, it) }
    noteConnections[containerId] = editor to connection
    return connection
  }

  fun destroyNoteCachedConnectionForEditor(containerId: String, editor: ZeppelinEditor) {
    noteConnections[containerId]?.takeIf { it.first === editor }?.let {
      noteConnections.remove(containerId)
      Disposer.dispose(it.second)
    }
  }

  override fun dispose() {}

  companion object {
    /** The note connection of the editor's container on the connection its file names. */
    fun getNoteConnectionByEditor(editor: ZeppelinEditor): ZeppelinNoteCachedConnection? {
      val configId = ZeppelinFileUtil.getConfigId(editor.file) ?: return null
      val containerId = ZeppelinFileUtil.getContainerId(editor.file) ?: return null
      return ZeppelinDriverManager.getDriver(editor.project, configId)?.connectionManager?.noteConnections?.get(containerId)?.second
    }
  }
}
