package com.intellij.bigdatatools.visualization.charts.analyser

import com.intellij.bigdatatools.visualization.charts.analyser.checkers.BarSeriesChecker
import com.intellij.bigdatatools.visualization.charts.analyser.checkers.LineSeriesChecker
import com.intellij.bigdatatools.visualization.charts.analyser.checkers.PieSeriesChecker
import com.intellij.bigdatatools.visualization.charts.analyser.checkers.ScatterSeriesChecker
import com.intellij.bigdatatools.visualization.charts.analyser.checkers.SeriesChecker
import com.intellij.bigdatatools.visualization.charts.settings.data.SeriesSettings
import com.jetbrains.bigdatatools.common.data.dataframe.DataFrame

class SeriesSuggester {
  companion object {
    /**
     * Array order fixes the order of suggestions returned: line, scatter, pie, then bar.
     */
    private var checkers: Array<SeriesChecker> = arrayOf(
      LineSeriesChecker(),
      ScatterSeriesChecker(),
      PieSeriesChecker(),
      BarSeriesChecker()
    )

    fun getSuggestions(dataFrame: DataFrame): List<SeriesSettings> {
      // Maybe we don't have enough data which belongs to the given dataframe
      // so we should return empty list if we don't have enough data ydata points.
      if (dataFrame.rowsCount < 2) {
        return emptyList()
      }

      val suggestions = arrayListOf<SeriesSettings>()
      for (checker in checkers) {
        // Each checker contributes zero or more settings, so an empty result simply adds nothing.
        suggestions.addAll(checker.check(dataFrame))
      }
      return suggestions
    }
  }
}
