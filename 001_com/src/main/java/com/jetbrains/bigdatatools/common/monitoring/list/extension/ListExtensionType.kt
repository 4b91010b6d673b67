/*
 * Names the kinds of extension that a list table can have.
 */
package com.jetbrains.bigdatatools.common.monitoring.list.extension

enum class ListExtensionType {
  SPEED_SEARCH,
  COLUMNS_FITTER,
  ERROR_HANDLER,
  LOADING_INDICATOR
}
