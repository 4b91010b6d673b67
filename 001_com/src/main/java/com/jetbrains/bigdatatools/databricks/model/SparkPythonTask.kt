/*
 * Pairs a Python file path with its argument list; both default to empty.
 */
package com.jetbrains.bigdatatools.databricks.model

import com.squareup.moshi.Json

data class SparkPythonTask(
  @Json(name = "python_file") val python_file: String = "",
  @Json(name = "parameters") val parameters: List<String> = emptyList()
)
