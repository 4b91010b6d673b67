/*
 * Builds the settings panel for a scatter series from three drop-enabled token field columns: the
 * X axis, the groups and the Y axis. Each column reports its edits back to this panel through the
 * SeriesBlock listener callbacks. The constructor fills each column from the given
 * ScatterSeriesSettings, installs a numeric-data check on the Y column and lays the three columns
 * out as labelled rows. Reading seriesSettings builds a new ScatterSeriesSettings from whatever
 * tokens the columns hold at that moment.
 */
package com.intellij.bigdatatools.visualization.charts.settings.series

import com.intellij.bigdatatools.visualization.charts.settings.data.ColumnModifierType
import com.intellij.bigdatatools.visualization.charts.settings.data.ScatterSeriesSettings
import com.intellij.bigdatatools.visualization.charts.settings.data.type.ScatterSeriesType
import com.intellij.bigdatatools.visualization.charts.settings.ui.TokenFieldColumn
import com.intellij.bigdatatools.visualization.charts.utils.ChartMessagesBundle
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.panel
import com.jetbrains.bigdatatools.common.data.dataframe.DataFrame
import javax.swing.JComponent

class ScatterSeriesPanel(dataFrame: DataFrame, settings: ScatterSeriesSettings) : SeriesBlock() {
  override val type = ScatterSeriesType.instance

  private val xColumn = TokenFieldColumn().also {
    it.type = ColumnModifierType.Grouping
    it.acceptDrops = true
    it.addListener(this)
  }

  /**
   * This column is neither the grouping field nor an aggregation field, so adding to it skips
   * onAdd's modifier syncing, and changing a modifier in it falls into the else branch of
   * SeriesBlock.onChange.
   */
  private val groupsColumn = TokenFieldColumn().also {
    it.type = ColumnModifierType.None
    it.acceptDrops = true
    it.addListener(this)
  }

  private val yColumn = TokenFieldColumn().also {
    it.type = ColumnModifierType.Aggregation
    it.acceptDrops = true
    it.addListener(this)
  }

  override val groupingField = xColumn
  override val aggregationFields = listOf(yColumn)

  override val component: JComponent


  /**
   * groupingField and aggregationFields are declared above this block, so they are already set
   * when addColumn runs and by any listener callback it may trigger.
   */
  init {
    settings.keys.forEach {
      xColumn.addColumn(it)
    }

    settings.groups.forEach {
      groupsColumn.addColumn(it)
    }

    settings.values.forEach {
      yColumn.addColumn(it)
    }

    addOnlyNumericValidator(yColumn, dataFrame, this)

    component = panel {
      row(ChartMessagesBundle.message("scatter.axisX")) {
        cell(xColumn).resizableColumn().align(AlignX.FILL)
      }.bottomGap(BottomGap.SMALL)
      row(ChartMessagesBundle.message("scatter.groups")) {
        cell(groupsColumn).resizableColumn().align(AlignX.FILL)
      }.bottomGap(BottomGap.SMALL)
      row(ChartMessagesBundle.message("scatter.axisY")) {
        cell(yColumn).resizableColumn().align(AlignX.FILL)
      }
    }
  }

  override val seriesSettings: ScatterSeriesSettings
    get() = ScatterSeriesSettings(
      keys = xColumn.columnSettings,
      groups = groupsColumn.columnSettings,
      values = yColumn.columnSettings
    )
}
