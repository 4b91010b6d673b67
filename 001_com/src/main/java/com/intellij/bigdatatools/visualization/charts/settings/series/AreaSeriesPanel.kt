/*
 * Edits area series settings, using the shared keys/groups/values column block and adding a combo
 * box for the area type. The combo box starts at the saved type and calls settingsChanged on every
 * selection. The seriesSettings getter reads the three columns and the box into a new
 * AreaSeriesSettings each time it is read.
 */
package com.intellij.bigdatatools.visualization.charts.settings.series

import com.intellij.bigdatatools.visualization.charts.core.series.AreaSeries
import com.intellij.bigdatatools.visualization.charts.settings.data.AreaSeriesSettings
import com.intellij.bigdatatools.visualization.charts.settings.data.type.AreaSeriesType
import com.intellij.bigdatatools.visualization.charts.utils.ChartMessagesBundle
import com.intellij.ui.dsl.builder.Panel
import com.jetbrains.bigdatatools.common.data.dataframe.DataFrame
import javax.swing.JComboBox

class AreaSeriesPanel(dataFrame: DataFrame, settings: AreaSeriesSettings)
  : KeysGroupsValuesSeriesBlock(dataFrame, settings.keys, settings.groups, settings.values, "area") {
  override val type = AreaSeriesType.instance

  private val areaTypeBox = JComboBox(AreaSeries.Type.values()).apply {
    selectedItem = settings.areaType
    addActionListener { settingsChanged() }
  }

  override fun Panel.optionsRow() {
    row(ChartMessagesBundle.message("area.type")) {
      cell(areaTypeBox)
    }
  }

  override val seriesSettings: AreaSeriesSettings
    get() = AreaSeriesSettings(keysColumn.columnSettings, groupsColumn.columnSettings, valuesColumn.columnSettings,
                              areaTypeBox.selectedItem as? AreaSeries.Type ?: AreaSeries.Type.Stacked)
}
