/*
 * Links a nullable cluster id to a Spark context id that is never null and has a default.
 */
package com.jetbrains.bigdatatools.databricks.model

import com.squareup.moshi.Json

data class ClusterInstance(
  @Json(name = "cluster_id") val cluster_id: String? = null,
  @Json(name = "spark_context_id") val spark_context_id: String = "",
)
