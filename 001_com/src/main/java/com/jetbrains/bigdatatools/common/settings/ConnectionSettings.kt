/*
 * Opens the connections settings page from other code, either focused on an existing connection or
 * with a new, unsaved connection already added. Both methods build a fresh ConnectionsConfigurable
 * and act on its UI in the callback given to editConfigurable.
 */
package com.jetbrains.bigdatatools.common.settings

import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionFactory

object ConnectionSettings {
  fun open(project: Project, connectionId: String) {
    val configurable = ConnectionsConfigurable(project)
    // An id that matches no listed connection leaves nothing selected.
    ShowSettingsUtil.getInstance().editConfigurable(project, configurable) { configurable.myUi.select(connectionId) }
  }

  fun create(project: Project, factory: ConnectionFactory<*>, data: ConnectionData, isPerProject: Boolean = false) {
    // Only ever sets the flag; a data object already marked per-project stays so when false is
    // passed.
    if (isPerProject) data.isPerProject = true
    val configurable = ConnectionsConfigurable(project)
    ShowSettingsUtil.getInstance().editConfigurable(project, configurable) { configurable.myUi.addNewConnection(factory, data) }
  }
}
