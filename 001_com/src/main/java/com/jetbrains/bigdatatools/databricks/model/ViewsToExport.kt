/*
 * Offers three export selections, ALL alongside the CODE and DASHBOARDS choices.
 */
package com.jetbrains.bigdatatools.databricks.model

enum class ViewsToExport {
  CODE,
  DASHBOARDS,
  ALL
}
