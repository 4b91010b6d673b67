/*
 * Moshi model of one cluster node type, read by JSON name into camelCase properties; no field is
 * nullable and none has a default.
 */
package com.jetbrains.bigdatatools.databricks.model

import com.squareup.moshi.Json

data class ClusterNodeType(
  @Json(name = "node_type_id") val nodeTypeId: String,
  @Json(name = "memory_mb") val memoryMb: Int,
  @Json(name = "num_cores") val numCores: Double,
  @Json(name = "description") val description: String,
  @Json(name = "instance_type_id") val instanceTypeId: String,
  @Json(name = "is_deprecated") val isDeprecated: Boolean,
  @Json(name = "node_info") val nodeInfo: ClusterCloudProviderNodeInfo,
)
