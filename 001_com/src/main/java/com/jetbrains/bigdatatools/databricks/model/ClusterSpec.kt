/*
 * Cluster choice for a job: an existing cluster id or a new cluster definition, both nullable,
 * plus libraries that default to empty.
 */
package com.jetbrains.bigdatatools.databricks.model

import com.squareup.moshi.Json

data class ClusterSpec(
  @Json(name = "existing_cluster_id") val existing_cluster_id: String? = null,
  @Json(name = "new_cluster") val new_cluster: NewJobCluster? = null,
  @Json(name = "libraries") val libraries: List<Library> = emptyList()
)
