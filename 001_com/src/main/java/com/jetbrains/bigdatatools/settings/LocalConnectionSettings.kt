/*
 * Connection settings stored in the same file as the global ones, with every unpacked connection
 * marked as per-project.
 */
package com.jetbrains.bigdatatools.settings

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.settings.ConnectionSettingsBase
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData

@State(name = "BigDataIdeConnectionSettings", useLoadedStateAsExisting = false, storages = [Storage(value = "bigdataide_settings.xml")])
class LocalConnectionSettings : ConnectionSettingsBase() {
  /**
   * The per-project flag is forced on after the base unpacking, whatever value the stored
   * connection held.
   */
  override fun unpackData(conn: ConnectionData): ConnectionData {
    val c = super.unpackData(conn)
    c.isPerProject = true
    return c
  }

  companion object {
    /**
     * Uses the project's service when a project is given, and otherwise falls back to an
     * application-level instance.
     */
    fun getInstance(project: Project?): LocalConnectionSettings {
      return project?.getService(LocalConnectionSettings::class.java)
             ?: ApplicationManager.getApplication().getService(LocalConnectionSettings::class.java)
    }
  }
}
