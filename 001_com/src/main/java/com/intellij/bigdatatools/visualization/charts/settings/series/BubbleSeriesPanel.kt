/*
 * Builds the settings form for a bubble series from four drag-and-drop column token fields: x keys
 * with the grouping modifier, groups with no modifier, and y values and sizes with the aggregation
 * modifier. The saved settings fill each field at construction, y and sizes get a numeric-only
 * check against the data frame, and the fields are laid out in four labelled rows. Each read of
 * seriesSettings builds a new settings object from what the fields hold at that moment.
 */
package com.intellij.bigdatatools.visualization.charts.settings.series

import com.intellij.bigdatatools.visualization.charts.settings.data.BubbleSeriesSettings
import com.intellij.bigdatatools.visualization.charts.settings.data.ColumnModifierType
import com.intellij.bigdatatools.visualization.charts.settings.data.type.BubbleSeriesType
import com.intellij.bigdatatools.visualization.charts.settings.ui.TokenFieldColumn
import com.intellij.bigdatatools.visualization.charts.utils.ChartMessagesBundle
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.panel
import com.jetbrains.bigdatatools.common.data.dataframe.DataFrame

import javax.swing.JComponent

class BubbleSeriesPanel(dataFrame: DataFrame, settings: BubbleSeriesSettings) : SeriesBlock() {
  override val type = BubbleSeriesType.instance
  /**
   * Every field accepts dropped columns and registers this panel as its listener, so the panel is
   * told when any of the four changes.
   */
  private val xColumn = TokenFieldColumn().apply {
    type = ColumnModifierType.Grouping
    acceptDrops = true
    addListener(this@BubbleSeriesPanel)
  }
  private val groupsColumn = TokenFieldColumn().apply {
    type = ColumnModifierType.None
    acceptDrops = true
    addListener(this@BubbleSeriesPanel)
  }
  private val yColumn = TokenFieldColumn().apply {
    type = ColumnModifierType.Aggregation
    acceptDrops = true
    addListener(this@BubbleSeriesPanel)
  }
  private val sizesColumn = TokenFieldColumn().apply {
    type = ColumnModifierType.Aggregation
    acceptDrops = true
    addListener(this@BubbleSeriesPanel)
  }

  /**
   * The base class sees x as the grouping field and y plus sizes as the aggregation fields; groups
   * is in neither.
   */
  override val groupingField: TokenFieldColumn = xColumn

  override val aggregationFields: List<TokenFieldColumn> = listOf(yColumn, sizesColumn)

  /**
   * Property initializers above run first in declaration order, so the fields exist before they
   * are filled here; component is declared below this block, so its rows show fields that already
   * hold the saved columns.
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
    settings.sizes.forEach {
      sizesColumn.addColumn(it)
    }

    // Only y and sizes are checked against dataFrame for numeric columns; x and groups take any
    // column.
    addOnlyNumericValidator(yColumn, dataFrame, this)
    addOnlyNumericValidator(sizesColumn, dataFrame, this)
  }

  override val component: JComponent = panel {
    row(ChartMessagesBundle.message("bubble.axisX")) {
      cell(xColumn).resizableColumn().align(AlignX.FILL)
    }.bottomGap(BottomGap.SMALL)

    row(ChartMessagesBundle.message("bubble.groups")) {
      cell(groupsColumn).resizableColumn().align(AlignX.FILL)
    }.bottomGap(BottomGap.SMALL)

    row(ChartMessagesBundle.message("bubble.axisY")) {
      cell(yColumn).resizableColumn().align(AlignX.FILL)
    }.bottomGap(BottomGap.SMALL)

    row(ChartMessagesBundle.message("bubble.sizes")) {
      cell(sizesColumn).resizableColumn().align(AlignX.FILL)
    }
  }

  /**
   * A getter, not a stored value: each read gives a fresh object, with arguments in the order
   * keys, groups, values, sizes.
   */
  override val seriesSettings: BubbleSeriesSettings get() =
    BubbleSeriesSettings(xColumn.columnSettings, groupsColumn.columnSettings, yColumn.columnSettings, sizesColumn.columnSettings)

}
