/*
 * Describes the bubble series kind with the id "Bubble", a localized name and an icon, and makes
 * BubbleSeriesSettings from JSON on request.
 */
package com.intellij.bigdatatools.visualization.charts.settings.data.type

import com.google.gson.JsonObject
import com.intellij.bigdatatools.visualization.charts.settings.data.BubbleSeriesSettings
import com.intellij.bigdatatools.visualization.charts.utils.ChartMessagesBundle
import icons.ChartsIcons
import javax.swing.Icon

class BubbleSeriesType private constructor() : SeriesType() {
  override val id: String = "Bubble"
  override val name: String = ChartMessagesBundle.message("series.type.bubble")
  override val icon: Icon = ChartsIcons.ChartBubble

  /**
   * The JsonObject goes straight to the settings constructor, with no checks at this level.
   */
  override fun createSettings(json: JsonObject): BubbleSeriesSettings = BubbleSeriesSettings(json)

  companion object {
    val instance: BubbleSeriesType = BubbleSeriesType()
  }
}
