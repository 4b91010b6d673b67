/*
 * Edits bar series settings with the shared keys/groups/values columns plus two check boxes,
 * horizontal and stacked, on one options row. Both boxes start from the saved settings and call
 * settingsChanged when toggled. seriesSettings builds a new BarSeriesSettings from the current
 * state on every read.
 */
package com.intellij.bigdatatools.visualization.charts.settings.series

import com.intellij.bigdatatools.visualization.charts.settings.data.BarSeriesSettings
import com.intellij.bigdatatools.visualization.charts.settings.data.type.BarSeriesType
import com.intellij.bigdatatools.visualization.charts.utils.ChartMessagesBundle
import com.intellij.ui.dsl.builder.Panel
import com.jetbrains.bigdatatools.common.data.dataframe.DataFrame
import javax.swing.JCheckBox

class BarSeriesPanel(dataFrame: DataFrame, settings: BarSeriesSettings)
  : KeysGroupsValuesSeriesBlock(dataFrame, settings.keys, settings.groups, settings.values, "bar") {
  override val type = BarSeriesType.instance

  private val horizontalBox = JCheckBox(ChartMessagesBundle.message("bar.horizontal"), settings.horizontal).apply {
    addActionListener { settingsChanged() }
  }

  private val stackedBox = JCheckBox(ChartMessagesBundle.message("bar.stacked"), settings.stacked).apply {
    addActionListener { settingsChanged() }
  }

  override fun Panel.optionsRow() {
    row {
      cell(horizontalBox)
      cell(stackedBox)
    }
  }

  /**
   * Argument order differs from the other series panels here: the two flags come first, then the
   * three column lists.
   */
  override val seriesSettings: BarSeriesSettings
    get() = BarSeriesSettings(horizontalBox.isSelected, stackedBox.isSelected, keysColumn.columnSettings,
                             groupsColumn.columnSettings, valuesColumn.columnSettings)
}
