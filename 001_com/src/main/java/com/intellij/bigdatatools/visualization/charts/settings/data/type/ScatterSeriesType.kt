/*
 * Describes the scatter series kind with the id "Scatter", a localized name and the scatter icon,
 * and creates ScatterSeriesSettings from a JsonObject.
 */
package com.intellij.bigdatatools.visualization.charts.settings.data.type

import com.google.gson.JsonObject
import com.intellij.bigdatatools.visualization.charts.settings.data.ScatterSeriesSettings
import com.intellij.bigdatatools.visualization.charts.utils.ChartMessagesBundle
import icons.ChartsIcons
import javax.swing.Icon

class ScatterSeriesType private constructor() : SeriesType() {
  /**
   * Among the shown types this id is unique, so it can tell the scatter kind apart from the
   * others.
   */
  override val id: String = "Scatter"
  override val name: String = ChartMessagesBundle.message("series.type.scatter")
  override val icon: Icon = ChartsIcons.ChartScatter

  override fun createSettings(json: JsonObject): ScatterSeriesSettings = ScatterSeriesSettings(json)

  companion object {
    val instance: ScatterSeriesType = ScatterSeriesType()
  }
}
