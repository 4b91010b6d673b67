/*
 * Describes the stock series kind with the id "Stock", a localized name and the stock icon, and
 * builds StockSeriesSettings from a JsonObject.
 */
package com.intellij.bigdatatools.visualization.charts.settings.data.type

import com.google.gson.JsonObject
import com.intellij.bigdatatools.visualization.charts.settings.data.StockSeriesSettings
import com.intellij.bigdatatools.visualization.charts.utils.ChartMessagesBundle
import icons.ChartsIcons
import javax.swing.Icon

class StockSeriesType private constructor() : SeriesType() {
  override val id: String = "Stock"
  override val name: String = ChartMessagesBundle.message("series.type.stock")
  override val icon: Icon = ChartsIcons.ChartStock

  override fun createSettings(json: JsonObject): StockSeriesSettings = StockSeriesSettings(json)

  companion object {
    // The private constructor is called only here, so every reference, including the one in
    // SeriesTypes, points to this object.
    val instance: StockSeriesType = StockSeriesType()
  }
}
