package com.intellij.bigdatatools.zeppelin.components.instance

import com.intellij.bigdatatools.zeppelin.api.remote.ZeppelinApi
import com.intellij.bigdatatools.zeppelin.components.ZeppelinInstanceCachedConnection
import com.intellij.bigdatatools.zeppelin.settings.RemoteConfig
import com.intellij.bigdatatools.zeppelin.settings.ZeppelinConnectionData
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer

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

  override fun dispose() {}
}
