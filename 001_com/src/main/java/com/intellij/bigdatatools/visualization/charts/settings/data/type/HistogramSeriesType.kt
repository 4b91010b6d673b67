/*
 * Describes the histogram series kind with the id "Histogram", a localized name and an icon, and
 * turns a JsonObject into HistogramSeriesSettings.
 */
package com.intellij.bigdatatools.visualization.charts.settings.data.type

import com.google.gson.JsonObject
import com.intellij.bigdatatools.visualization.charts.settings.data.HistogramSeriesSettings
import com.intellij.bigdatatools.visualization.charts.utils.ChartMessagesBundle
import icons.ChartsIcons
import javax.swing.Icon

class HistogramSeriesType private constructor() : SeriesType() {
  override val id: String = "Histogram"
  override val name: String = ChartMessagesBundle.message("series.type.histogram")
  /**
   * This icon is shared with BarSeriesType, so where only icons show, the two kinds look the same.
   */
  override val icon: Icon = ChartsIcons.ChartBar

  override fun createSettings(json: JsonObject): HistogramSeriesSettings = HistogramSeriesSettings(json)

  companion object {
    val instance: HistogramSeriesType = HistogramSeriesType()
  }
}
