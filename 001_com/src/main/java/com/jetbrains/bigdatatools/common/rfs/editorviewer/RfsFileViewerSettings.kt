/*
 * Keeps, at application level, whether the details panel is shown and which column ids each
 * connection shows, keyed by the driver's external id. The platform saves and restores the whole
 * State through getState and loadState.
 */
package com.jetbrains.bigdatatools.common.rfs.editorviewer

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.jetbrains.bigdatatools.common.rfs.driver.Driver

/**
 * Settings of the folder viewer: the details panel and the columns shown per connection.
 */
@State(name = "RfsFileViewerSettings", storages = [Storage("bigdataide_rfs_viewer.xml")])
class RfsFileViewerSettings : PersistentStateComponent<RfsFileViewerSettings.State> {
  class State {
    var showDetailsPanel: Boolean = true
    var shownColumns: MutableMap<String, MutableList<String>> = mutableMapOf()
  }

  private var myState = State()

  var showDetailsPanel: Boolean
    get() = myState.showDetailsPanel
    set(value) {
      myState.showDetailsPanel = value
    }

  fun isColumnVisible(driver: Driver, columnId: String): Boolean {
    // A connection with no stored list uses its driver's default columns, so nothing is stored
    // until a column is toggled.
    val shown = myState.shownColumns[driver.externalId] ?: return driver.metaInfoProvider.getDefaultTableColumns().contains(columnId)
    return shown.contains(columnId)
  }

  fun setColumnVisible(driver: Driver, columnId: String, visible: Boolean) {
    // The first toggle copies the defaults into the map, so the other default columns stay visible
    // after one changes.
    val shown = myState.shownColumns.getOrPut(driver.externalId) {
      driver.metaInfoProvider.getDefaultTableColumns().toMutableList()
    }
    // Removing first keeps an id from being listed twice when it is made visible again.
    shown.remove(columnId)
    if (visible) shown.add(columnId)
  }

  override fun getState(): State = myState

  override fun loadState(state: State) {
    myState = state
  }

  companion object {
    val instance: RfsFileViewerSettings
      get() = ApplicationManager.getApplication().getService(RfsFileViewerSettings::class.java)
  }
}
