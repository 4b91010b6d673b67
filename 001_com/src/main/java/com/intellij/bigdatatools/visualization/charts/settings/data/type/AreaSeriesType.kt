/*
 * Describes the area series kind with the id "Area", a bundle-looked-up name and an icon, and
 * builds AreaSeriesSettings from a JsonObject.
 */
package com.intellij.bigdatatools.visualization.charts.settings.data.type

import com.google.gson.JsonObject
import com.intellij.bigdatatools.visualization.charts.settings.data.AreaSeriesSettings
import com.intellij.bigdatatools.visualization.charts.utils.ChartMessagesBundle
import icons.ChartsIcons
import javax.swing.Icon

class AreaSeriesType private constructor() : SeriesType() {
  override val id: String = "Area"
  override val name: String = ChartMessagesBundle.message("series.type.area")
  override val icon: Icon = ChartsIcons.ChartArea

  /**
   * Declaring AreaSeriesSettings as the result lets callers that hold this type use it without a
   * cast.
   */
  override fun createSettings(json: JsonObject): AreaSeriesSettings = AreaSeriesSettings(json)

  companion object {
    val instance: AreaSeriesType = AreaSeriesType()
  }
}
