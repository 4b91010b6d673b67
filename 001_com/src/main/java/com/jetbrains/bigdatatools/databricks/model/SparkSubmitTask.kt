/*
 * Carries only a parameter list, empty when built without arguments.
 */
package com.jetbrains.bigdatatools.databricks.model

import com.squareup.moshi.Json

data class SparkSubmitTask(
  @Json(name = "parameters") val parameters: List<String> = emptyList()
)
