/*
 * Lists three kinds of column modifier: none, grouping and aggregation.
 */
package com.intellij.bigdatatools.visualization.charts.settings.data

enum class ColumnModifierType {
  None, Grouping, Aggregation
}
