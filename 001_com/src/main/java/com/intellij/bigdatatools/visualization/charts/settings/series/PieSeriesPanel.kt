package com.intellij.bigdatatools.visualization.charts.settings.series

import com.intellij.bigdatatools.visualization.charts.settings.data.ColumnModifierType
import com.intellij.bigdatatools.visualization.charts.settings.data.PieSeriesSettings
import com.intellij.bigdatatools.visualization.charts.settings.data.type.PieSeriesType
import com.intellij.bigdatatools.visualization.charts.settings.ui.TokenFieldColumn
import com.intellij.bigdatatools.visualization.charts.utils.ChartMessagesBundle
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.panel
import com.jetbrains.bigdatatools.common.data.dataframe.DataFrame
import javax.swing.JCheckBox
import javax.swing.JComponent

class PieSeriesPanel(dataFrame: DataFrame, private val settings: PieSeriesSettings) : SeriesBlock() {
  override val type = PieSeriesType.instance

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

  private val showPercentsBox = JCheckBox(ChartMessagesBundle.message("pie.showPercents"), settings.showPercents).apply {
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
      row(ChartMessagesBundle.message("pie.keys")) {
        cell(keysColumn).resizableColumn().align(AlignX.FILL)
      }.bottomGap(BottomGap.SMALL)
      row(ChartMessagesBundle.message("pie.groups")) {
        cell(groupsColumn).resizableColumn().align(AlignX.FILL)
      }.bottomGap(BottomGap.SMALL)
      row(ChartMessagesBundle.message("pie.values")) {
        cell(valuesColumn).resizableColumn().align(AlignX.FILL)
      }.bottomGap(BottomGap.SMALL)
      row {
        cell(showPercentsBox)
      }
    }
  }

  override val seriesSettings: PieSeriesSettings
    get() = PieSeriesSettings(values = valuesColumn.columnSettings, groups = groupsColumn.columnSettings,
                             keys = keysColumn.columnSettings, showPercents = showPercentsBox.isSelected)
}
