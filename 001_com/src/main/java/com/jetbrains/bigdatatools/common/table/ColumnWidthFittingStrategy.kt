/*
 * Names the two ways column widths can be fitted.
 */
package com.jetbrains.bigdatatools.common.table

enum class ColumnWidthFittingStrategy {
  PERCENTILE_BASED,
  MAX_WIDTH_BASED
}
