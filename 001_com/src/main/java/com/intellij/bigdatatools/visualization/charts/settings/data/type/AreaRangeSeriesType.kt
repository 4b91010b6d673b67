/*
 * Describes the area-range series kind with a fixed id, a display name from the message bundle and
 * an icon, and builds AreaRangeSeriesSettings from a JsonObject through createSettings.
 */
package com.intellij.bigdatatools.visualization.charts.settings.data.type

import com.google.gson.JsonObject
import com.intellij.bigdatatools.visualization.charts.settings.data.AreaRangeSeriesSettings
import com.intellij.bigdatatools.visualization.charts.utils.ChartMessagesBundle
import icons.ChartsIcons
import javax.swing.Icon

class AreaRangeSeriesType private constructor() : SeriesType() {
  override val id: String = "AreaRange"
  override val name: String = ChartMessagesBundle.message("series.type.areaRange")
  override val icon: Icon = ChartsIcons.ChartAreaRange

  override fun createSettings(json: JsonObject): AreaRangeSeriesSettings = AreaRangeSeriesSettings(json)

  companion object {
    // The private constructor is called only here, so every user of this type shares this one
    // object.
    val instance: AreaRangeSeriesType = AreaRangeSeriesType()
  }
}
