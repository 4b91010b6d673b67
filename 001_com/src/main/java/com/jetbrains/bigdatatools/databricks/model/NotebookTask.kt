/*
 * Holds the JSON form of a notebook task, with parameters as a string-to-string map and a
 * timestamp defaulting to 0.
 */
package com.jetbrains.bigdatatools.databricks.model

import com.squareup.moshi.Json

data class NotebookTask(
  @Json(name = "notebook_path") val notebookPath: String = "",
  @Json(name = "revision_timestamp") val revision_timestamp: Long = 0,
  @Json(name = "base_parameters") val baseParameters: Map<String, String> = emptyMap()
)
