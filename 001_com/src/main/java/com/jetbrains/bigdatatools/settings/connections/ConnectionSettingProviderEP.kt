/*
 * Reads connection setting providers from one extension point, drops internal-only ones unless
 * internal features are available, and flattens the groups they create into connection factories.
 */
package com.jetbrains.bigdatatools.settings.connections

import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionFactory
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionSettingProvider
import com.jetbrains.bigdatatools.common.settings.connections.InternalConnectionSettingsProvider
import com.jetbrains.bigdatatools.common.util.BdIdeRegistryUtil

object ConnectionSettingProviderEP {
  private val EP_NAME = ExtensionPointName.create<ConnectionSettingProvider>("com.intellij.bigdatatools.bdiConnectionSettingProvider")

  /**
   * The getter runs again on each read, so the internal-features check and the registered
   * extensions are looked up every time.
   */
  val all: List<ConnectionSettingProvider>
    get() = if (BdIdeRegistryUtil.isInternalFeaturesAvailable()) EP_NAME.extensionList
    else EP_NAME.extensionList.filter { it !is InternalConnectionSettingsProvider }

  fun getConnectionFactories(): List<ConnectionFactory<*>> = all.flatMap { it.createConnectionGroups() }.filterIsInstance<ConnectionFactory<*>>()
}
