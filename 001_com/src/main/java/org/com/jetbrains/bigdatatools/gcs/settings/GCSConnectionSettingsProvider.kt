/*
 * Contributes GCSConnectionGroup as the single connection group this provider offers to the
 * settings.
 */
package org.com.jetbrains.bigdatatools.gcs.settings

import com.jetbrains.bigdatatools.common.settings.connections.ConnectionGroup
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionSettingProvider

class GCSConnectionSettingsProvider : ConnectionSettingProvider {
  override fun createConnectionGroups(): List<ConnectionGroup> = listOf(GCSConnectionGroup())
}
