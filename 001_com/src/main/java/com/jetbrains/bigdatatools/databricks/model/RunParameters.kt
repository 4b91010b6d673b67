/*
 * Groups a job_id with JAR, notebook, spark-submit and Python arguments; Moshi maps each property
 * to its snake_case JSON key, and each defaults to empty.
 */
package com.jetbrains.bigdatatools.databricks.model

import com.squareup.moshi.Json

data class RunParameters(
  @Json(name = "job_id")
  val job_id: String = "",
  @Json(name = "jar_params")
  val jarParams: List<String> = emptyList(),
  @Json(name = "notebook_params")
  val notebookParams: Map<String, String> = emptyMap(),
  @Json(name = "spark_submit_params")
  val sparkSubmitParams: List<String> = emptyList(),
  @Json(name = "python_params")
  val pythonParams: List<String> = emptyList(),
)
