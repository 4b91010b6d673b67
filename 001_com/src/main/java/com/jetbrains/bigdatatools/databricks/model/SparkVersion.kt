/*
 * Pairs a key with a name, both required since neither parameter has a default.
 */
package com.jetbrains.bigdatatools.databricks.model

import com.squareup.moshi.Json

data class SparkVersion(
  @Json(name = "key")
  val key: String,
  @Json(name = "name")
  val name: String
)
