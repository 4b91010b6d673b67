/*
 * Describes a Spark JAR task: an optional JAR URI, a main class and its parameters, all mapped to
 * JSON.
 */
package com.jetbrains.bigdatatools.databricks.model

import com.jetbrains.bigdatatools.databricks.ui.chooser.FilePath
import com.squareup.moshi.Json

data class SparkJarTask(
  @Json(name = "jar_uri")
  val jarUri: String? = null,
  @Json(name = "main_class_name")
  val mainClassName: String = "",
  @Json(name = "parameters")
  val parameters: List<String> = emptyList(),
  @Transient
  val jarFilePath: FilePath? = null
)
