/*
 * Pairs axis settings with per-series settings; isEmpty holds only when there are no series and
 * the axes are default.
 */
package com.intellij.bigdatatools.visualization.charts.core.settings

import com.intellij.bigdatatools.visualization.charts.core.axes.settings.AxesSettings
import com.intellij.bigdatatools.visualization.charts.settings.data.SeriesSettings

data class ChartSettings(val axesSettings: AxesSettings, val seriesSettings: List<SeriesSettings>) {
  val isEmpty = seriesSettings.isEmpty() && axesSettings.isDefault
}
