/*
 * Provides the shared base for series editors that take a keys, a groups and a values column. Each
 * column is a TokenFieldColumn that accepts drops and has this block as its listener. The keys
 * column serves as the grouping field, and the values column is the only aggregation field. The
 * init block fills the columns from the saved settings and adds a numeric-only check to values.
 * The Swing component is built lazily: one labelled row per column, then the subclass's options
 * row.
 */
package com.intellij.bigdatatools.visualization.charts.settings.series

import com.intellij.bigdatatools.visualization.charts.settings.data.ColumnModifierType
import com.intellij.bigdatatools.visualization.charts.settings.data.ColumnSettings
import com.intellij.bigdatatools.visualization.charts.settings.ui.TokenFieldColumn
import com.intellij.bigdatatools.visualization.charts.utils.ChartMessagesBundle
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.panel
import com.jetbrains.bigdatatools.common.data.dataframe.DataFrame
import javax.swing.JComponent

/**
 * A series block with a keys (grouping), a groups and a numeric values (aggregation) column, labelled by the
 * `<messagePrefix>.keys/groups/values` messages, and a row of options below them.
 */
abstract class KeysGroupsValuesSeriesBlock(dataFrame: DataFrame, keys: List<ColumnSettings>, groups: List<ColumnSettings>,
                                           values: List<ColumnSettings>, private val messagePrefix: String) : SeriesBlock() {
  /**
   * These must stay declared before groupingField, aggregationFields and init, which all read them
   * during construction.
   */
  protected val keysColumn = column(ColumnModifierType.Grouping)
  protected val groupsColumn = column(ColumnModifierType.None)
  protected val valuesColumn = column(ColumnModifierType.Aggregation)

  override val groupingField = keysColumn
  override val aggregationFields = listOf(valuesColumn)

  /**
   * Built lazily so that subclass fields used by optionsRow, such as their check boxes, are
   * initialized by the first read after construction; the base constructor runs before them.
   */
  override val component: JComponent by lazy {
    panel {
      for ((name, column) in listOf("keys" to keysColumn, "groups" to groupsColumn, "values" to valuesColumn)) {
        // Message keys are the prefix plus the column name, so for the bar prefix this looks up
        // bar.keys, bar.groups and bar.values.
        row(ChartMessagesBundle.message("$messagePrefix.$name")) {
          cell(column).resizableColumn().align(AlignX.FILL)
        }.bottomGap(BottomGap.SMALL)
      }
      optionsRow()
    }
  }

  init {
    keys.forEach { keysColumn.addColumn(it) }
    groups.forEach { groupsColumn.addColumn(it) }
    values.forEach { valuesColumn.addColumn(it) }

    addOnlyNumericValidator(valuesColumn, dataFrame, this)
  }

  protected abstract fun Panel.optionsRow()

  private fun column(modifierType: ColumnModifierType) = TokenFieldColumn().also {
    it.type = modifierType
    it.acceptDrops = true
    it.addListener(this)
  }
}
