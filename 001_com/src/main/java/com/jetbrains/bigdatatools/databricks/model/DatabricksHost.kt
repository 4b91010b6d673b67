/*
 * Pairs each cloud host constant with a short identifying string.
 */
package com.jetbrains.bigdatatools.databricks.model

enum class DatabricksHost(val host: String) {
  AWS("aws"),
  GOOGLE("gc"),
  AZURE("azure"),
  UNDEFINED("undefined")
}
