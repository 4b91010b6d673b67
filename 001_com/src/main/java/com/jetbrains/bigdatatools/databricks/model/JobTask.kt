/*
 * Holds one job task with a nullable field for each task kind, each mapped by Moshi to its
 * snake_case JSON key.
 */
package com.jetbrains.bigdatatools.databricks.model

import com.squareup.moshi.Json

data class JobTask(
  val notebook_task: NotebookTask? = null,
  @Json(name = "spark_jar_task")
  val spark_jar_task: SparkJarTask? = null,
  @Json(name = "spark_python_task")
  val spark_python_task: SparkPythonTask? = null,
  @Json(name = "spark_submit_task")
  val spark_submit_task: SparkSubmitTask? = null
)
