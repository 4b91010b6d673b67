/*
 * Persists application-level chart style settings in ChartsStyleConfig.xml and keeps one
 * ChartConfig under the "default" key. The platform serializes the component itself through
 * getState and copies loaded values into it through loadState. putSettings and getSettings read
 * and write that same entry.
 */
package com.intellij.bigdatatools.visualization.charts.style

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.xmlb.XmlSerializerUtil
import java.awt.Color

@State(name = "ChartsConfig", storages = [Storage("ChartsStyleConfig.xml")])
class ChartsConfig : PersistentStateComponent<ChartsConfig> {
  var settings: HashMap<String, ChartConfig> = HashMap()

  data class FontInfo(var size: Float = 10.0f, var color: ChartsJBColor = ChartsJBColor(Color.BLACK, Color.WHITE))

  override fun getState(): ChartsConfig = this

  fun putSettings(chartConfig: ChartConfig) {
    settings["default"] = chartConfig
  }

  override fun loadState(state: ChartsConfig) {
    try {
      // If copying fails, the failure is logged and the current values stay in place.
      XmlSerializerUtil.copyBean(state, this)
    }
    catch (e: Exception) {
      logger.warn("Failed to load charts config")
    }
  }

  fun getSettings(): ChartConfig {
    // The first read creates and stores a default ChartConfig, so callers never get null.
    return settings.getOrPut("default") { ChartConfig() }
  }

  companion object {
    private val logger: Logger = Logger.getInstance(this::class.java)

    /**
     * Resolved once, when the companion object is initialized.
     */
    val instance: ChartsConfig = ApplicationManager.getApplication().getService(ChartsConfig::class.java)
  }
}
