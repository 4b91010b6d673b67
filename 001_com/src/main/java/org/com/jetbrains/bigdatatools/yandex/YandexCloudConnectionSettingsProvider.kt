/*
 * Registers the Yandex connection type by supplying one connection group,
 * YandexStorageConnectionGroup, to the shared connection-settings framework.
 */
package org.com.jetbrains.bigdatatools.yandex

import com.jetbrains.bigdatatools.common.settings.connections.ConnectionGroup
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionSettingProvider

class YandexCloudConnectionSettingsProvider: ConnectionSettingProvider {
  override fun createConnectionGroups(): List<ConnectionGroup> {
    return listOf(YandexStorageConnectionGroup())
  }
}
