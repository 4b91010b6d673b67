/*
 * Wraps a node's is_spot flag, false when built without arguments.
 */
package com.jetbrains.bigdatatools.databricks.model

import com.squareup.moshi.Json

data class SparkNodeAwsAttributes(
  @Json(name = "is_spot") val is_spot: Boolean = false
)
