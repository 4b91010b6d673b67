/*
 * Destinations that a cluster init script can point to.
 */
package com.jetbrains.bigdatatools.databricks.ui.dialog.cluster

enum class InitScriptDestination {
  DBFS,
  ABFSS
}
