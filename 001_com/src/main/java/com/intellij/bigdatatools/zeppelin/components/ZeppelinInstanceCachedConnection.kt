package com.intellij.bigdatatools.zeppelin.components

import com.intellij.bigdatatools.zeppelin.api.remote.ZeppelinApi
import com.intellij.bigdatatools.zeppelin.components.connections.ZeppelinConnectionListener
import com.intellij.bigdatatools.zeppelin.interpreters.components.SparkInterpreterPrecodeHandler
import com.intellij.bigdatatools.zeppelin.models.interpreter.InterpreterSettings
import com.intellij.bigdatatools.zeppelin.settings.RemoteConfig
import com.intellij.bigdatatools.zeppelin.ztools.ZtoolsInstanceController
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.util.executeOnPooledThread
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The connection to one server: its version, the login, and the interpreter settings, kept until the next refresh.
 */
class ZeppelinInstanceCachedConnection(val project: Project?, val config: RemoteConfig, val api: ZeppelinApi) : Disposable {
  private val listeners = CopyOnWriteArrayList<ZeppelinConnectionListener>()

  /** The server's version, once connected. */
  @Volatile
  var zeppelinInfo: String? = null
    private set

  @Volatile
  var interpreterSettings: List<InterpreterSettings> = emptyList()
    private set

  fun addListener(listener: ZeppelinConnectionListener) {
    listeners += listener
  }

  fun removeListener(listener: ZeppelinConnectionListener) {
    listeners -= listener
  }

  /**
   * Reads the version, logs in and loads the interpreter settings; a failure reaches the caller and the listeners.
   */
  fun connect() {
    try {
      zeppelinInfo = api.getVersion()
      api.login()
    }
    catch (t: Throwable) {
      listeners.forEach { it.onDisconnected(t) }
      throw t
    }
    listeners.forEach { it.onConnected() }
    refreshInterpretersSettings()
  }

  fun refreshInterpretersSettings(): List<InterpreterSettings> {
    interpreterSettings = api.getInterpreterSettings()
    SparkInterpreterPrecodeHandler.update(config.id, interpreterSettings)
    listeners.forEach { it.updateInterpreterSettings(interpreterSettings) }
    return interpreterSettings
  }

  fun refreshInterpretersSettingsAsync() {
    executeOnPooledThread { runCatching { refreshInterpretersSettings() } }
  }

  /** Offers the ZTools library to the Spark interpreters when the connection's IDE integration is on. */
  val ztools = ZtoolsInstanceController(project, this).also { Disposer.register(this, it) }

  override fun dispose() {
    listeners.clear()
  }
}
