package com.intellij.bigdatatools.visualization.charts.settings.series

import com.intellij.bigdatatools.visualization.charts.settings.data.ColumnModifierType
import com.intellij.bigdatatools.visualization.charts.settings.data.LineSeriesSettings
import com.intellij.bigdatatools.visualization.charts.settings.data.type.LineSeriesType
import com.intellij.bigdatatools.visualization.charts.settings.ui.TokenFieldColumn
import com.intellij.bigdatatools.visualization.charts.utils.ChartMessagesBundle
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.panel
import com.jetbrains.bigdatatools.common.data.dataframe.DataFrame
import javax.swing.JCheckBox
import javax.swing.JComponent

class LineSeriesPanel(dataFrame: DataFrame, private val settings: LineSeriesSettings) : SeriesBlock() {
  override val type = LineSeriesType.instance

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

  private val steppedBox = JCheckBox(ChartMessagesBundle.message("line.stepped"), settings.stepped).apply {
    addActionListener { settingsChanged() }
  }

  private val showPointsBox = JCheckBox(ChartMessagesBundle.message("line.showPoints"), settings.showPoints).apply {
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
      row(ChartMessagesBundle.message("line.keys")) {
        cell(keysColumn).resizableColumn().align(AlignX.FILL)
      }.bottomGap(BottomGap.SMALL)
      row(ChartMessagesBundle.message("line.groups")) {
        cell(groupsColumn).resizableColumn().align(AlignX.FILL)
      }.bottomGap(BottomGap.SMALL)
      row(ChartMessagesBundle.message("line.values")) {
        cell(valuesColumn).resizableColumn().align(AlignX.FILL)
      }.bottomGap(BottomGap.SMALL)
      row {
        cell(steppedBox)
        cell(showPointsBox)
      }
    }
  }

  override val seriesSettings: LineSeriesSettings
    get() = LineSeriesSettings(keysColumn.columnSettings, groupsColumn.columnSettings, valuesColumn.columnSettings,
                              steppedBox.isSelected, showPointsBox.isSelected)
}
