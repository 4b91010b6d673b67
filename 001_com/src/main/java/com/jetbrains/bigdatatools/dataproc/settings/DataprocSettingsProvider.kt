package com.jetbrains.bigdatatools.dataproc.settings

import com.jetbrains.bigdatatools.common.settings.connections.ConnectionGroup
import com.jetbrains.bigdatatools.common.settings.connections.InternalConnectionSettingsProvider
import com.jetbrains.bigdatatools.common.settings.manager.RfsConnectionDataManager

/**
 * Supplies the Dataproc connection group (an internal feature); the first call also starts listening for removed
 * Dataproc connections.
 */
class DataprocSettingsProvider : InternalConnectionSettingsProvider {
  override fun createConnectionGroups(): List<ConnectionGroup> {
    listener
    return listOf(DataprocConnectionGroup())
  }

  companion object {
    private val listener by lazy { DataprocConnectionListener().also { RfsConnectionDataManager.getInstance()?.addListener(it) } }
  }
}
