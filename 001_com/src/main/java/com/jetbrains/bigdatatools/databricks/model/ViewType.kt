/*
 * Gives the two values ViewItem.type accepts, matched from JSON by constant name.
 */
package com.jetbrains.bigdatatools.databricks.model

enum class ViewType {
  NOTEBOOK,
  DASHBOARD
}
