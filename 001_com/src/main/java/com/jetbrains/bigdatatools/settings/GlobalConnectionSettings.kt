/*
 * Application-wide connection settings service, persisted to bigdataide_settings.xml under its own
 * state name.
 */
package com.jetbrains.bigdatatools.settings

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.jetbrains.bigdatatools.common.settings.ConnectionSettingsBase

@State(name = "BigDataIdeGlobalConnectionSettings", useLoadedStateAsExisting = false, storages = [Storage(value = "bigdataide_settings.xml")])
class GlobalConnectionSettings : ConnectionSettingsBase() {
  companion object {
    /**
     * Resolved from the application rather than a project, so every project gets the same
     * instance.
     */
    fun getInstance(): GlobalConnectionSettings = ApplicationManager.getApplication().getService(GlobalConnectionSettings::class.java)
  }
}
