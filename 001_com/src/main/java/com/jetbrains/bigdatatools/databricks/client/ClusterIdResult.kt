/*
 * Moshi binds the JSON key cluster_id to clusterId.
 */
package com.jetbrains.bigdatatools.databricks.client

import com.squareup.moshi.Json

internal data class ClusterIdResult(@Json(name = "cluster_id") val clusterId: String)
