/*
 * Base for series panels that keeps the modifiers of one grouping column and its aggregation
 * columns consistent. Subclasses supply the columns and register this block as their listener.
 * Each add, remove or modifier change then syncs modifiers across the columns, revalidates every
 * column and fires onChange so the owner can re-read seriesSettings. A companion helper attaches a
 * validator that flags non-numeric data in a column.
 */
package com.intellij.bigdatatools.visualization.charts.settings.series

import com.intellij.bigdatatools.visualization.charts.settings.data.ColumnModifier
import com.intellij.bigdatatools.visualization.charts.settings.data.SeriesSettings
import com.intellij.bigdatatools.visualization.charts.settings.data.type.SeriesType
import com.intellij.bigdatatools.visualization.charts.settings.ui.TokenFieldColumn
import com.intellij.bigdatatools.visualization.charts.settings.ui.TokenFieldColumnListener
import com.intellij.bigdatatools.visualization.charts.settings.ui.TokenFieldColumnToken
import com.intellij.bigdatatools.visualization.charts.settings.ui.TokenFieldToken
import com.intellij.bigdatatools.visualization.charts.utils.ChartMessagesBundle
import com.intellij.openapi.Disposable
import com.intellij.openapi.ui.ComponentValidator
import com.intellij.openapi.ui.ValidationInfo
import com.jetbrains.bigdatatools.common.data.dataframe.DataFrame
import java.util.function.Supplier
import javax.swing.JComponent

abstract class SeriesBlock : Disposable, TokenFieldColumnListener {

  /**
   * Set by the owner; when it is left null, settingsChanged does nothing.
   */
  var onChange: (() -> Unit)? = null
  abstract val type: SeriesType

  protected abstract val groupingField: TokenFieldColumn
  protected abstract val aggregationFields: List<TokenFieldColumn>
  abstract val component: JComponent
  abstract val seriesSettings: SeriesSettings

  override fun dispose() {
  }

  protected fun settingsChanged() {
    onChange?.invoke()
  }

  fun revalidateFields() {
    aggregationFields.forEach { it.revalidateComponent() }
    groupingField.run { revalidateComponent() }
  }

  override fun onAdd(field: TokenFieldColumn, token: TokenFieldColumnToken) {
    when (field) {
      // If any aggregation token already has a modifier, the whole grouping column switches to
      // GroupAndSort, and the new token then copies the first grouping token's modifier.
      groupingField -> {
        val hasModifier = aggregationFields.any { it.columnSettings.any { column -> column.modifier != ColumnModifier.None } }
        if (hasModifier)
          field.setAllTokensModifier(ColumnModifier.GroupAndSort)

        val groupingTokenSetting = groupingField.columnSettings.firstOrNull()
        if (groupingTokenSetting != null)
          token.modifier = groupingTokenSetting.modifier
      }
      in aggregationFields -> {
        val hasModifier = groupingField.columnSettings.any { it.modifier != ColumnModifier.None } ||
                          aggregationFields.any { it.columnSettings.any { column -> column.modifier != ColumnModifier.None } }
        if (hasModifier)
          field.setAllTokensModifier(ColumnModifier.Mean)
      }
    }
    settingsChanged()
    revalidateFields()
  }

  override fun onRemove(field: TokenFieldColumn, token: TokenFieldToken) {
    settingsChanged()
    revalidateFields()
  }

  override fun onChange(field: TokenFieldColumn, token: TokenFieldColumnToken) {
    when (field) {
      // The grouping column takes the edited modifier, and the aggregation columns follow: None
      // clears them, and any other modifier makes them Mean.
      groupingField -> {
        groupingField.setAllTokensModifierForced(token.modifier)
        aggregationFields.forEach {
          it.setAllTokensModifier(if (token.modifier == ColumnModifier.None) ColumnModifier.None else ColumnModifier.Mean)
        }
      }
      else -> {
        groupingField.setAllTokensModifier(if (token.modifier == ColumnModifier.None) ColumnModifier.None else ColumnModifier.GroupAndSort)
        aggregationFields.forEach {
          it.setAllTokensModifier(if (token.modifier == ColumnModifier.None) ColumnModifier.None else ColumnModifier.Mean)
        }
      }
    }
    revalidateFields()
    settingsChanged()
  }

  companion object {

    // Reports the first column whose data is not numeric and whose modifier does not produce a numeric result.
    fun addOnlyNumericValidator(tokenField: TokenFieldColumn, dataFrame: DataFrame, disposable: Disposable) {
      ComponentValidator(disposable)
        .withValidator(Supplier {
          // Columns absent from the data frame, or whose index is past its column count, are
          // skipped; when no column matches, the supplier returns null and the field is valid.
          val token = tokenField.columnSettings.firstOrNull { dataFrame.has(it.columnId) && dataFrame.columnsCount > it.columnId
            .index && !dataFrame[it.columnId.index].isNumerical() && !it.modifier.producesNumericColumn() }
                      ?: return@Supplier null
          // The message names the modifier only when one is applied.
          if (token.modifier == ColumnModifier.None)
            ValidationInfo(ChartMessagesBundle.message("series.error.columnNotNumeric", token.columnId.name), tokenField)
          else ValidationInfo(ChartMessagesBundle.message("series.error.columnWithModifierNotNumeric", token.columnId.name, token.modifier), tokenField)
        }).installOn(tokenField)
    }
  }
}
