/*
 * Registry of connection data over two stores: the application-wide GlobalConnectionSettings and
 * the per-project LocalConnectionSettings. Lookups read both stores, global first. Add, modify and
 * remove pick the store from isPerProject and the project, save or forget credentials, and then
 * notify every registered listener.
 */
package com.jetbrains.bigdatatools.common.settings.manager

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.settings.ConnectionSettingsBase
import com.jetbrains.bigdatatools.common.settings.ConnectionSettingsListener
import com.jetbrains.bigdatatools.common.settings.GlobalConnectionSettings
import com.jetbrains.bigdatatools.common.settings.LocalConnectionSettings
import com.jetbrains.bigdatatools.common.settings.ModificationKey
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import java.util.concurrent.CopyOnWriteArrayList

class RfsConnectionDataManager {
  /**
   * Copy-on-write, so a listener may add or remove listeners during a notification; the loop runs
   * over a snapshot.
   */
  private val listeners = CopyOnWriteArrayList<ConnectionSettingsListener>()

  fun addListener(listener: ConnectionSettingsListener) {
    listeners.add(listener)
  }

  fun removeListener(listener: ConnectionSettingsListener) {
    listeners.remove(listener)
  }

  fun getConnections(project: Project?): List<ConnectionData> =
    GlobalConnectionSettings.getInstance().getConnections() + (project?.let { LocalConnectionSettings.getInstance(it).getConnections() } ?: emptyList())

  /**
   * Global connections come first, so a global one wins when both stores hold the same id.
   */
  fun getConnectionById(project: Project?, id: String): ConnectionData? = getConnections(project).firstOrNull { it.innerId == id }

  fun getConnectionsByGroupId(groupId: String, project: Project?): List<ConnectionData> = getConnections(project).filter { it.groupId == groupId }

  fun addConnection(project: Project?, conn: ConnectionData) {
    // Credentials are saved before the connection is stored, and listeners run last, so a listener
    // sees a stored connection.
    conn.saveCredentials()
    storage(project, conn).addConnection(conn)
    listeners.forEach { it.onConnectionAdded(project, conn) }
  }

  fun modifyConnection(project: Project?, conn: ConnectionData, keys: List<ModificationKey>) {
    val global = GlobalConnectionSettings.getInstance()
    val local = project?.let { LocalConnectionSettings.getInstance(it) }
    // A connection moved between the project and the application level leaves its old storage.
    if (conn.isPerProject && local != null) global.removeConnection(conn) else local?.removeConnection(conn)
    conn.saveCredentials()
    storage(project, conn).addConnection(conn)
    // Each listener receives its own mutable copy of the keys.
    listeners.forEach { it.onConnectionModified(project, conn, keys.toMutableList()) }
  }

  fun removeConnection(project: Project?, conn: ConnectionData) {
    // The non-short-circuit or tries the project store even when the global one has already
    // removed the connection.
    val removed = GlobalConnectionSettings.getInstance().removeConnection(conn) or
      (project?.let { LocalConnectionSettings.getInstance(it).removeConnection(conn) } ?: false)
    // A connection found in neither store keeps its credentials and fires no event.
    if (!removed) return
    conn.forgetCredentials()
    listeners.forEach { it.onConnectionRemoved(project, conn) }
  }

  /**
   * A per-project connection without a project falls back to the global store.
   */
  private fun storage(project: Project?, conn: ConnectionData): ConnectionSettingsBase =
    if (conn.isPerProject && project != null) LocalConnectionSettings.getInstance(project) else GlobalConnectionSettings.getInstance()

  companion object {
    // Null when no application exists.
    fun getInstance(): RfsConnectionDataManager? = ApplicationManager.getApplication()?.getService(RfsConnectionDataManager::class.java)
  }
}
