/*
 * Enumerates four list extension kinds, one constant per kind.
 */
package com.jetbrains.bigdatatools.monitoring.list.extension

enum class ListExtensionType {
  SPEED_SEARCH,
  COLUMNS_FITTER,
  ERROR_HANDLER,
  LOADING_INDICATOR
}
