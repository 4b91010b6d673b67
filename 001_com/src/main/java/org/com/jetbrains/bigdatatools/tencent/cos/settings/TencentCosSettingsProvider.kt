/*
 * Makes the Tencent COS connection type known to the settings system by returning its single
 * connection group.
 */
package org.com.jetbrains.bigdatatools.tencent.cos.settings

import com.jetbrains.bigdatatools.common.settings.connections.ConnectionGroup
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionSettingProvider

class TencentCosSettingsProvider : ConnectionSettingProvider {
  override fun createConnectionGroups(): List<ConnectionGroup> = listOf(TencentCosStorageConnectionGroup())
}
