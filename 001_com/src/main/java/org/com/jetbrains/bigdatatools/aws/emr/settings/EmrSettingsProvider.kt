package org.com.jetbrains.bigdatatools.aws.emr.settings

import com.jetbrains.bigdatatools.common.settings.connections.ConnectionGroup
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionSettingProvider
import com.jetbrains.bigdatatools.common.settings.manager.RfsConnectionDataManager

/**
 * Supplies the EMR connection group; the first call also starts listening for removed EMR connections.
 */
class EmrSettingsProvider : ConnectionSettingProvider {
  override fun createConnectionGroups(): List<ConnectionGroup> {
    listener
    return listOf(EmrConnectionGroup())
  }

  companion object {
    private val listener by lazy { EmrConnectionListener().also { RfsConnectionDataManager.getInstance()?.addListener(it) } }
  }
}
