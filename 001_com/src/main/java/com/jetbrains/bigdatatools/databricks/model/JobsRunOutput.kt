/*
 * Carries a run's output: nullable notebook output and a nullable error string.
 */
package com.jetbrains.bigdatatools.databricks.model

import com.squareup.moshi.Json

data class JobsRunOutput(
  @Json(name = "notebook_output")
  val notebook_output: DbNotebookOutput?,
  @Json(name = "error")
  val error: String?
)
