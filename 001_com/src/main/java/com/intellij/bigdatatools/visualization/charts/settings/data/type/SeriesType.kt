/*
 * Describes one kind of chart series: a string id, a display name and an icon, plus a factory that
 * builds that kind's settings from a JSON object.
 */
package com.intellij.bigdatatools.visualization.charts.settings.data.type

import com.google.gson.JsonObject
import com.intellij.bigdatatools.visualization.charts.settings.data.SeriesSettings
import javax.swing.Icon

abstract class SeriesType {
  abstract val id: String

  abstract val name: String

  abstract val icon: Icon

  abstract fun createSettings(json: JsonObject): SeriesSettings
}
