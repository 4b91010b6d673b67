package com.intellij.bigdatatools.visualization.charts.settings.series

import com.intellij.bigdatatools.visualization.charts.settings.data.ColumnModifierType
import com.intellij.bigdatatools.visualization.charts.settings.data.BarSeriesSettings
import com.intellij.bigdatatools.visualization.charts.settings.data.type.BarSeriesType
import com.intellij.bigdatatools.visualization.charts.settings.ui.TokenFieldColumn
import com.intellij.bigdatatools.visualization.charts.utils.ChartMessagesBundle
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.panel
import com.jetbrains.bigdatatools.common.data.dataframe.DataFrame
import javax.swing.JCheckBox
import javax.swing.JComponent

class BarSeriesPanel(dataFrame: DataFrame, private val settings: BarSeriesSettings) : SeriesBlock() {
  override val type = BarSeriesType.instance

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

  private val horizontalBox = JCheckBox(ChartMessagesBundle.message("bar.horizontal"), settings.horizontal).apply {
    addActionListener { settingsChanged() }
  }

  private val stackedBox = JCheckBox(ChartMessagesBundle.message("bar.stacked"), settings.stacked).apply {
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
      row(ChartMessagesBundle.message("bar.keys")) {
        cell(keysColumn).resizableColumn().align(AlignX.FILL)
      }.bottomGap(BottomGap.SMALL)
      row(ChartMessagesBundle.message("bar.groups")) {
        cell(groupsColumn).resizableColumn().align(AlignX.FILL)
      }.bottomGap(BottomGap.SMALL)
      row(ChartMessagesBundle.message("bar.values")) {
        cell(valuesColumn).resizableColumn().align(AlignX.FILL)
      }.bottomGap(BottomGap.SMALL)
      row {
        cell(horizontalBox)
        cell(stackedBox)
      }
    }
  }

  override val seriesSettings: BarSeriesSettings
    get() = BarSeriesSettings(horizontalBox.isSelected, stackedBox.isSelected, keysColumn.columnSettings,
                             groupsColumn.columnSettings, valuesColumn.columnSettings)
}
