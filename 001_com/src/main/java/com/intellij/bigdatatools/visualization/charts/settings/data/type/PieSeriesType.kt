/*
 * Describes the pie series kind with the id "Pie", a localized name and the pie icon, and wraps a
 * JsonObject in PieSeriesSettings.
 */
package com.intellij.bigdatatools.visualization.charts.settings.data.type

import com.google.gson.JsonObject
import com.intellij.bigdatatools.visualization.charts.settings.data.PieSeriesSettings
import com.intellij.bigdatatools.visualization.charts.utils.ChartMessagesBundle
import icons.ChartsIcons
import javax.swing.Icon

class PieSeriesType private constructor() : SeriesType() {
  override val id: String = "Pie"
  override val name: String = ChartMessagesBundle.message("series.type.pie")
  override val icon: Icon = ChartsIcons.ChartPie

  /**
   * Each call makes a new settings object from the given JSON.
   */
  override fun createSettings(json: JsonObject): PieSeriesSettings = PieSeriesSettings(json)

  companion object {
    val instance: PieSeriesType = PieSeriesType()
  }
}
