/*
 * Describes the line series kind with the id "Line", a localized name and the line icon, and
 * builds LineSeriesSettings from a JsonObject.
 */
package com.intellij.bigdatatools.visualization.charts.settings.data.type

import com.google.gson.JsonObject
import com.intellij.bigdatatools.visualization.charts.settings.data.LineSeriesSettings
import com.intellij.bigdatatools.visualization.charts.utils.ChartMessagesBundle
import icons.ChartsIcons
import javax.swing.Icon

class LineSeriesType private constructor() : SeriesType() {
  override val id: String = "Line"
  override val name: String = ChartMessagesBundle.message("series.type.line")
  override val icon: Icon = ChartsIcons.ChartLine

  override fun createSettings(json: JsonObject): LineSeriesSettings = LineSeriesSettings(json)

  companion object {
    // This is the only instance, because the constructor is private and is called once here.
    val instance: LineSeriesType = LineSeriesType()
  }
}
