/*
 * Application service stored in BdtStatisticsSettings.xml that keeps the set of reported broken
 * connection strings.
 */
package com.jetbrains.bigdatatools.common.settings

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import com.intellij.util.xmlb.XmlSerializerUtil

@State(name = "BdtStatisticsSettings", storages = [Storage("BdtStatisticsSettings.xml")])
class StatisticsSettings : PersistentStateComponent<StatisticsSettings> {
  companion object {
    // Resolved once when the class is initialized
    private val instance: StatisticsSettings = service()

    /**
     * Returns the cached instance rather than asking the service container again.
     */
    fun getInstance(): StatisticsSettings = instance
  }

  /**
   * A public mutable property, so it is part of the saved state; the set keeps no order.
   */
  var reportedBrokenConnections = hashSetOf<String>()

  /**
   * The component is its own state object, so its current field values are what gets saved.
   */
  override fun getState(): StatisticsSettings = this

  override fun loadState(state: StatisticsSettings) {
    try {
      // Copies loaded values into this instance; any exception is swallowed and fields keep
      // whatever was copied before it.
      XmlSerializerUtil.copyBean(state, this)
    }
    catch (ignore: Exception) {
    }
  }
}
