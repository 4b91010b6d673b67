/*
 * Application-level connection settings store, saved to bigdataide_settings.xml under its own
 * state name and fetched as a service.
 */
package com.jetbrains.bigdatatools.common.settings

import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service

@State(
  name = "BigDataIdeGlobalConnectionSettings",
  storages = [Storage("bigdataide_settings.xml")],
  useLoadedStateAsExisting = false
)
class GlobalConnectionSettings : ConnectionSettingsBase() {
  companion object {
    /**
     * Looks up the application service on every call.
     */
    fun getInstance(): GlobalConnectionSettings = service()
  }
}
