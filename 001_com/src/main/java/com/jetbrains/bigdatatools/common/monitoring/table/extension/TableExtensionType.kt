/*
 * Features DataTableCreator can switch on for a table, one per constant.
 */
package com.jetbrains.bigdatatools.common.monitoring.table.extension

enum class TableExtensionType {
  SPEED_SEARCH,
  RENDERERS_SETTER,
  ERROR_HANDLER,
  LOADING_INDICATOR,
  COLUMNS_FITTER
}
