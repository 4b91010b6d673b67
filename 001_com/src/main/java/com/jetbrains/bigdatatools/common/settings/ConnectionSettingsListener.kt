/*
 * Receives notice of added, removed and modified connections; every callback has an empty default,
 * and project may be null.
 */
package com.jetbrains.bigdatatools.common.settings

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData

interface ConnectionSettingsListener {
  /**
   * Defaults to the class name, so two instances of one class share an id.
   */
  val id: String
    get() = javaClass.name

  fun onConnectionAdded(project: Project?, newConnectionData: ConnectionData) {
  }

  fun onConnectionRemoved(project: Project?, removedConnectionData: ConnectionData) {
  }

  fun onConnectionModified(project: Project?, connectionData: ConnectionData, modified: MutableCollection<ModificationKey>) {
  }
}
