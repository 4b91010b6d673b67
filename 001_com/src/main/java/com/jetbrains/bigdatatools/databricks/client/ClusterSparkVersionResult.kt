/*
 * Wraps the list of Spark versions that Moshi reads from versions.
 */
package com.jetbrains.bigdatatools.databricks.client

import com.jetbrains.bigdatatools.databricks.model.SparkVersion
import com.squareup.moshi.Json

internal data class ClusterSparkVersionResult(@Json(name = "versions") val versions: List<SparkVersion>)
