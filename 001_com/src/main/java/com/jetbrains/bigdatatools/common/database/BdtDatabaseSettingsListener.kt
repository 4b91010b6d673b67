/*
 * Removes obsolete database data sources whenever connection settings change, since adding,
 * removing or editing a connection each triggers the same cleanup. init builds a listener,
 * subscribes it to the connection manager, ties its disposal to the project's driver disposable,
 * and runs one cleanup at once. Each cleanup waits until the project is opened, stops if database
 * support is off, and otherwise is queued with invokeLater.
 */
package com.jetbrains.bigdatatools.common.database

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.StartupManager
import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.common.rfs.driver.manager.DriverManager
import com.jetbrains.bigdatatools.common.settings.ConnectionSettingsListener
import com.jetbrains.bigdatatools.common.settings.ModificationKey
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.settings.manager.RfsConnectionDataManager
import com.jetbrains.bigdatatools.common.updater.BDTPluginUtil
import com.jetbrains.bigdatatools.util.invokeLater

class BdtDatabaseSettingsListener private constructor(private val project: Project) : ConnectionSettingsListener, Disposable {
  /**
   * The project argument is ignored, because cleanup always targets the project given at
   * construction.
   */
  override fun onConnectionAdded(project: Project?, newConnectionData: ConnectionData) {
    removeObsoleteDataSources()
  }

  override fun onConnectionRemoved(project: Project?, removedConnectionData: ConnectionData) {
    removeObsoleteDataSources()
  }

  override fun onConnectionModified(project: Project?, connectionData: ConnectionData, modified: MutableCollection<ModificationKey>) {
    removeObsoleteDataSources()
  }

  /**
   * Unsubscribing means no further cleanup is scheduled once the driver disposable is disposed.
   */
  override fun dispose() {
    RfsConnectionDataManager.getInstance()?.removeListener(this)
  }

  private fun removeObsoleteDataSources() {
    StartupManager.getInstance(project).runAfterOpened {
      if (!BDTPluginUtil.isDatabaseEnabled())
        return@runAfterOpened

      invokeLater { BdtDatabaseUtil.clearObsoleteDataSources(project) }
    }
  }

  companion object {
    fun init(project: Project) {
      val listener = BdtDatabaseSettingsListener(project)
      RfsConnectionDataManager.getInstance()?.addListener(listener)
      Disposer.register(DriverManager.getDisposable(project), listener)

      listener.removeObsoleteDataSources()
    }
  }
}
