/*
 * Edits line series settings with the shared keys/groups/values columns plus stepped and
 * show-points check boxes on one options row. The boxes start from the saved LineSeriesSettings
 * and call settingsChanged on each toggle. seriesSettings rebuilds a LineSeriesSettings from the
 * columns and both boxes whenever it is read.
 */
package com.intellij.bigdatatools.visualization.charts.settings.series

import com.intellij.bigdatatools.visualization.charts.settings.data.LineSeriesSettings
import com.intellij.bigdatatools.visualization.charts.settings.data.type.LineSeriesType
import com.intellij.bigdatatools.visualization.charts.utils.ChartMessagesBundle
import com.intellij.ui.dsl.builder.Panel
import com.jetbrains.bigdatatools.common.data.dataframe.DataFrame
import javax.swing.JCheckBox

class LineSeriesPanel(dataFrame: DataFrame, settings: LineSeriesSettings)
  : KeysGroupsValuesSeriesBlock(dataFrame, settings.keys, settings.groups, settings.values, "line") {
  override val type = LineSeriesType.instance

  private val steppedBox = JCheckBox(ChartMessagesBundle.message("line.stepped"), settings.stepped).apply {
    addActionListener { settingsChanged() }
  }

  private val showPointsBox = JCheckBox(ChartMessagesBundle.message("line.showPoints"), settings.showPoints).apply {
    addActionListener { settingsChanged() }
  }

  override fun Panel.optionsRow() {
    row {
      cell(steppedBox)
      cell(showPointsBox)
    }
  }

  /**
   * Here the column lists come first and the two flags last, in stepped then showPoints order.
   */
  override val seriesSettings: LineSeriesSettings
    get() = LineSeriesSettings(keysColumn.columnSettings, groupsColumn.columnSettings, valuesColumn.columnSettings,
                              steppedBox.isSelected, showPointsBox.isSelected)
}
