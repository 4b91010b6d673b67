package com.intellij.bigdatatools.visualization.charts.core.axes.settings

import com.google.gson.JsonObject
import com.intellij.bigdatatools.visualization.charts.core.ChartComponent

/**
 * Whether the series of a chart share one x axis and one y axis instead of each having its own.
 */
data class AxesSettings(val mergeXAxes: Boolean = false, val mergeYAxes: Boolean = false) {
  val isDefault: Boolean
    get() = !mergeXAxes && !mergeYAxes

  fun shouldMerge(position: ChartComponent.Position): Boolean = when (position) {
    ChartComponent.Position.TOP, ChartComponent.Position.BOTTOM -> mergeXAxes
    ChartComponent.Position.LEFT, ChartComponent.Position.RIGHT -> mergeYAxes
  }

  fun toJson(): JsonObject = JsonObject().apply {
    addProperty("mergeX", mergeXAxes)
    addProperty("mergeY", mergeYAxes)
  }

  companion object {
    fun fromJson(json: JsonObject): AxesSettings =
      AxesSettings(json.get("mergeX")?.asBoolean ?: false, json.get("mergeY")?.asBoolean ?: false)
  }
}
