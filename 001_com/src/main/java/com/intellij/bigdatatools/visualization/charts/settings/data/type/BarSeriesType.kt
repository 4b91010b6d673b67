/*
 * Describes the bar series kind with the id "Bar", a localized name and the bar icon, and wraps a
 * given JsonObject in BarSeriesSettings.
 */
package com.intellij.bigdatatools.visualization.charts.settings.data.type

import com.google.gson.JsonObject
import com.intellij.bigdatatools.visualization.charts.settings.data.BarSeriesSettings
import com.intellij.bigdatatools.visualization.charts.utils.ChartMessagesBundle
import icons.ChartsIcons
import javax.swing.Icon

class BarSeriesType private constructor() : SeriesType() {
  override val id: String = "Bar"
  override val name: String = ChartMessagesBundle.message("series.type.bar")
  override val icon: Icon = ChartsIcons.ChartBar

  override fun createSettings(json: JsonObject): BarSeriesSettings = BarSeriesSettings(json)

  companion object {
    // This is the single shared object, because the private constructor stops other code from
    // making more.
    val instance: BarSeriesType = BarSeriesType()
  }
}
