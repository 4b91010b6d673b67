/*
 * Gives the connection settings framework exactly one group, the Alibaba storage connection group.
 */
package org.com.jetbrains.bigdatatools.alibaba

import com.jetbrains.bigdatatools.common.settings.connections.ConnectionGroup
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionSettingProvider

class AlibabaSettingsProvider : ConnectionSettingProvider {
  override fun createConnectionGroups(): List<ConnectionGroup> {
    return listOf(AlibabaStorageConnectionGroup())
  }
}
