/*
 * Two named strategies for fitting column widths, with no behaviour attached.
 */
package com.jetbrains.bigdatatools.table

enum class ColumnWidthFittingStrategy {
  PERCENTILE_BASED,
  MAX_WIDTH_BASED,
}
