/*
 * Lists four export format options as plain enum constants.
 */
package com.jetbrains.bigdatatools.databricks.model

enum class DbExportFormat {
  SOURCE,
  HTML,
  JUPYTER,
  DBC;
}
