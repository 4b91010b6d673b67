/*
 * Defines the modifiers a chart column can carry, each with a localized display title. Group and
 * GroupAndSort count as grouping, every value except None and those two counts as aggregating, and
 * None is neither. get maps a display title back to a modifier and falls back to None.
 */
package com.intellij.bigdatatools.visualization.charts.settings.data

import com.intellij.bigdatatools.visualization.charts.utils.ChartMessagesBundle
import org.jetbrains.annotations.Nls

enum class ColumnModifier(@Nls val title: String) {
  None(""),
  Group(ChartMessagesBundle.message("columnModifier.group")),
  GroupAndSort(ChartMessagesBundle.message("columnModifier.groupAndSort")),
  Min(ChartMessagesBundle.message("columnModifier.min")),
  Max(ChartMessagesBundle.message("columnModifier.max")),
  Mean(ChartMessagesBundle.message("columnModifier.mean")),
  Median(ChartMessagesBundle.message("columnModifier.median")),
  Std(ChartMessagesBundle.message("columnModifier.std")),
  Var(ChartMessagesBundle.message("columnModifier.var")),
  Mad(ChartMessagesBundle.message("columnModifier.mad")),
  First(ChartMessagesBundle.message("columnModifier.first")),
  Last(ChartMessagesBundle.message("columnModifier.last")),
  Sum(ChartMessagesBundle.message("columnModifier.sum")),
  Prod(ChartMessagesBundle.message("columnModifier.prod")),
  Count(ChartMessagesBundle.message("columnModifier.count"));

  fun isGrouping(): Boolean {
    return this == Group || this == GroupAndSort
  }

  fun isAggregating(): Boolean {
    return this != None && this != Group && this != GroupAndSort
  }

  /**
   * Only Count is reported as producing a numeric column; every other modifier returns false.
   */
  fun producesNumericColumn() = this == Count

  companion object {
    fun get(@Nls title: String?): ColumnModifier {
      if (title.isNullOrBlank()) return None
      // Matching is on the localized title, not the enum name, so a null, blank or unknown title
      // gives None; if two titles were equal, the first declared value would win.
      return values().find { it.title == title } ?: None
    }
  }
}
