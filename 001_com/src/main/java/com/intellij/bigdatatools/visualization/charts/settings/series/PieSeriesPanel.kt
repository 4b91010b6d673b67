/*
 * Edits pie series settings with the shared keys/groups/values columns and one show-percents check
 * box. The box starts at the saved value and calls settingsChanged when toggled.
 */
package com.intellij.bigdatatools.visualization.charts.settings.series

import com.intellij.bigdatatools.visualization.charts.settings.data.PieSeriesSettings
import com.intellij.bigdatatools.visualization.charts.settings.data.type.PieSeriesType
import com.intellij.bigdatatools.visualization.charts.utils.ChartMessagesBundle
import com.intellij.ui.dsl.builder.Panel
import com.jetbrains.bigdatatools.common.data.dataframe.DataFrame
import javax.swing.JCheckBox

class PieSeriesPanel(dataFrame: DataFrame, settings: PieSeriesSettings)
  : KeysGroupsValuesSeriesBlock(dataFrame, settings.keys, settings.groups, settings.values, "pie") {
  override val type = PieSeriesType.instance

  private val showPercentsBox = JCheckBox(ChartMessagesBundle.message("pie.showPercents"), settings.showPercents).apply {
    addActionListener { settingsChanged() }
  }

  override fun Panel.optionsRow() {
    row {
      cell(showPercentsBox)
    }
  }

  override val seriesSettings: PieSeriesSettings
    get() = PieSeriesSettings(values = valuesColumn.columnSettings, groups = groupsColumn.columnSettings,
                             keys = keysColumn.columnSettings, showPercents = showPercentsBox.isSelected)
}
