package com.intellij.bigdatatools.visualization.charts.settings.series

import com.intellij.bigdatatools.visualization.charts.settings.data.ColumnModifierType
import com.intellij.bigdatatools.visualization.charts.settings.data.AreaSeriesSettings
import com.intellij.bigdatatools.visualization.charts.settings.data.type.AreaSeriesType
import com.intellij.bigdatatools.visualization.charts.settings.ui.TokenFieldColumn
import com.intellij.bigdatatools.visualization.charts.utils.ChartMessagesBundle
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.panel
import com.jetbrains.bigdatatools.common.data.dataframe.DataFrame
import com.intellij.bigdatatools.visualization.charts.core.series.AreaSeries
import javax.swing.JComboBox
import javax.swing.JComponent

class AreaSeriesPanel(dataFrame: DataFrame, private val settings: AreaSeriesSettings) : SeriesBlock() {
  override val type = AreaSeriesType.instance

  private val keysColumn = TokenFieldColumn().also {
    it.type = ColumnModifierType.Grouping
    it.acceptDrops = true
    it.addListener(this)
  }

  private val groupsColumn = TokenFieldColumn().also {
    it.type = ColumnModifierType.None
    it.acceptDrops = true
    it.addListener(this)
  }

  private val valuesColumn = TokenFieldColumn().also {
    it.type = ColumnModifierType.Aggregation
    it.acceptDrops = true
    it.addListener(this)
  }

  private val areaTypeBox = JComboBox(AreaSeries.Type.values()).apply {
    selectedItem = settings.areaType
    addActionListener { settingsChanged() }
  }

  override val groupingField = keysColumn
  override val aggregationFields = listOf(valuesColumn)

  override val component: JComponent

  init {
    settings.keys.forEach { keysColumn.addColumn(it) }
    settings.groups.forEach { groupsColumn.addColumn(it) }
    settings.values.forEach { valuesColumn.addColumn(it) }

    addOnlyNumericValidator(valuesColumn, dataFrame, this)

    component = panel {
      row(ChartMessagesBundle.message("area.keys")) {
        cell(keysColumn).resizableColumn().align(AlignX.FILL)
      }.bottomGap(BottomGap.SMALL)
      row(ChartMessagesBundle.message("area.groups")) {
        cell(groupsColumn).resizableColumn().align(AlignX.FILL)
      }.bottomGap(BottomGap.SMALL)
      row(ChartMessagesBundle.message("area.values")) {
        cell(valuesColumn).resizableColumn().align(AlignX.FILL)
      }.bottomGap(BottomGap.SMALL)
      row(ChartMessagesBundle.message("area.type")) {
        cell(areaTypeBox)
      }
    }
  }

  override val seriesSettings: AreaSeriesSettings
    get() = AreaSeriesSettings(keysColumn.columnSettings, groupsColumn.columnSettings, valuesColumn.columnSettings,
                              areaTypeBox.selectedItem as? AreaSeries.Type ?: AreaSeries.Type.Stacked)
}
