/*
 * Project-level connection settings store that shares the global store's file but uses its own
 * state name, and marks each unpacked connection as per-project.
 */
package com.jetbrains.bigdatatools.common.settings

import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData

@State(
  name = "BigDataIdeConnectionSettings",
  storages = [Storage("bigdataide_settings.xml")],
  useLoadedStateAsExisting = false
)
class LocalConnectionSettings : ConnectionSettingsBase() {
  companion object {
    /**
     * With a null project it falls back to an application-level instance of this class.
     */
    fun getInstance(project: Project?): LocalConnectionSettings =
      if (project != null) project.service() else service()
  }

  /**
   * Runs the base unpacking first, then sets isPerProject on the returned object.
   */
  override fun unpackData(conn: ConnectionData): ConnectionData {
    return super.unpackData(conn).also {
      it.isPerProject = true
    }
  }
}
