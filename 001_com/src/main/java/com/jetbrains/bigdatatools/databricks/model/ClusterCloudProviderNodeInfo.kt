/*
 * Moshi model of node availability: status lists availability problems and is empty when absent,
 * while either core quota may be null.
 */
package com.jetbrains.bigdatatools.databricks.model

import com.squareup.moshi.Json

data class ClusterCloudProviderNodeInfo(
  @Json(name = "status") val status: List<ClusterCloudProviderNodeStatus> = emptyList(),
  @Json(name = "available_core_quota") val available_core_quota: Int?,
  @Json(name = "total_core_quota") val total_core_quota: Int?
)
