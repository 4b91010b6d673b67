/*
 * Converts chart settings between a JSON object and `ChartSettings`, reading an optional axes
 * object and a list of series. `fromJson` falls back to empty settings on any exception. `toJson`
 * writes only non-default axes and a non-empty series list, and returns null when the settings are
 * empty.
 */
package com.intellij.bigdatatools.visualization.charts.settings.adapters

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.intellij.bigdatatools.visualization.charts.core.axes.settings.AxesSettings
import com.intellij.bigdatatools.visualization.charts.core.settings.ChartSettings
import com.intellij.bigdatatools.visualization.charts.settings.data.SeriesSettings

object ChartSettingsInlayAdapter {
  fun fromJson(chartSettings: JsonObject): ChartSettings {
    return try {
      val axesSettings = chartSettings["axes"]?.asJsonObject?.let { AxesSettings.fromJson(it) }
                         ?: AxesSettings()

      // A missing "series" key gives null here, and calling `asJsonArray` on it throws; the catch
      // below turns that into empty settings.
      val seriesSettingJsons = chartSettings["series"].asJsonArray
      val series =
        if (seriesSettingJsons.isJsonNull || seriesSettingJsons.size() == 0) listOf<SeriesSettings>()
        else seriesSettingJsons.mapNotNull { json ->
          SeriesSettings.fromJson(json.asJsonObject)
        }.filter { !it.isEmpty() }

      ChartSettings(axesSettings, series)
    }
    catch (ex: Exception) {
      // Any failure discards the whole parse, including axes that were already read successfully.
      ChartSettings(AxesSettings(), emptyList())
    }
  }

  fun toJson(chartSettings: ChartSettings): JsonObject? {
    if (chartSettings.isEmpty)
      return null

    val result = JsonObject()

    // Default axes are left out, so a reader that finds no "axes" key gets default axes back from
    // `fromJson`.
    if (!chartSettings.axesSettings.isDefault)
      result.add("axes", chartSettings.axesSettings.toJson())

    if (chartSettings.seriesSettings.isNotEmpty())
      result.add("series",
                 JsonArray(chartSettings.seriesSettings.size).also { result ->
                   chartSettings.seriesSettings.forEach {
                     result.add(it.toJson())
                   }
                 })

    return result
  }
}
