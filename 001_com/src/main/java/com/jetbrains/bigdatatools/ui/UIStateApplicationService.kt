/*
 * Keeps small UI settings for the whole application, stored by the platform in window.state.xml
 * and not roamed. The service is its own state bean: getState returns itself and loadState copies
 * the loaded fields in, so the public booleans and strings are what gets written.
 */
package com.jetbrains.bigdatatools.ui

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.RoamingType
import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.util.xmlb.XmlSerializerUtil

@State(name = "BDTUIStateApplicationService", storages = [Storage(value = "window.state.xml", roamingType = RoamingType.DISABLED)])
class UIStateApplicationService : PersistentStateComponent<UIStateApplicationService> {
  companion object {

    /**
     * Looked up once, when the companion is first used.
     */
    val instance: UIStateApplicationService = ServiceManager.getService(UIStateApplicationService::class.java)
  }

  /**
   * Holds only keys whose value is true; a missing key reads as false.
   */
  var booleans: MutableList<String> = mutableListOf()
  var strings: MutableMap<String, String> = mutableMapOf()

  override fun loadState(state: UIStateApplicationService) {
    XmlSerializerUtil.copyBean(state, this)
  }

  override fun getState(): UIStateApplicationService = this

  fun getBool(key: String): Boolean = booleans.contains(key)

  /**
   * Adding checks for presence first, so a key appears at most once.
   */
  fun setBool(key: String, value: Boolean) {
    if (!value)
      booleans.remove(key)
    else if (!booleans.contains(key))
      booleans.add(key)
  }

  fun getString(key: String): String? = strings[key]

  /**
   * Passing null removes the key, after which getString returns null.
   */
  fun setString(key: String, value: String?) {
    if (value == null)
      strings.remove(key)
    else
      strings[key] = value
  }
}
