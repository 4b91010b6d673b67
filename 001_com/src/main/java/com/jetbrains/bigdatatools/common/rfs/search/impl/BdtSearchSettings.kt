/*
 * Persists search UI settings in BdtSearchSettings.xml. getState hands the platform this same
 * object, and loadState copies the stored fields onto it. The query maps keep the last query and
 * the recent query lists separately for each driver type.
 */
package com.jetbrains.bigdatatools.common.rfs.search.impl

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import com.intellij.util.xmlb.XmlSerializerUtil
import com.jetbrains.bigdatatools.common.rfs.statistics.DriverType
import java.util.LinkedHashMap

@State(name = "BdtSearchSettings", storages = [Storage("BdtSearchSettings.xml")])
class BdtSearchSettings : PersistentStateComponent<BdtSearchSettings> {
  var ideaLayout = false
  var pinned = false

  /**
   * LinkedHashMap keeps entries in insertion order for each driver type.
   */
  var queryString: MutableMap<DriverType, String> =  LinkedHashMap()
  var recentSearches: MutableMap<DriverType, MutableList<String>> = LinkedHashMap()

  override fun getState(): BdtSearchSettings = this

  override fun loadState(state: BdtSearchSettings) {
    try {
      // Any exception while copying is swallowed, so loading a bad stored state does not fail.
      XmlSerializerUtil.copyBean(state, this)
    }
    catch (e: Exception) {
    }
  }

  companion object {
    /**
     * The service is fetched once, when the companion is initialized, and every getInstance call
     * returns that same object.
     */
    private val instance = service<BdtSearchSettings>()
    fun getInstance() = instance;
  }
}
