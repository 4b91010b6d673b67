/*
 * Describes the heatmap series kind with the id "Heatmap", a localized name and an icon, and
 * builds HeatmapSeriesSettings from a JsonObject.
 */
package com.intellij.bigdatatools.visualization.charts.settings.data.type

import com.google.gson.JsonObject
import com.intellij.bigdatatools.visualization.charts.settings.data.HeatmapSeriesSettings
import com.intellij.bigdatatools.visualization.charts.utils.ChartMessagesBundle
import icons.ChartsIcons
import javax.swing.Icon

class HeatmapSeriesType private constructor() : SeriesType() {
  override val id: String = "Heatmap"
  override val name: String = ChartMessagesBundle.message("series.type.heatmap")
  /**
   * This is the same icon that LineSeriesType uses, so only the id and the name tell the two
   * apart.
   */
  override val icon: Icon = ChartsIcons.ChartLine

  override fun createSettings(json: JsonObject): HeatmapSeriesSettings = HeatmapSeriesSettings(json)

  companion object {
    val instance: HeatmapSeriesType = HeatmapSeriesType()
  }
}
