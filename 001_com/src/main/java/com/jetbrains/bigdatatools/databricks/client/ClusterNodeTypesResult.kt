/*
 * Wraps the list of cluster node types read from node_types.
 */
package com.jetbrains.bigdatatools.databricks.client

import com.jetbrains.bigdatatools.databricks.model.ClusterNodeType
import com.squareup.moshi.Json

internal data class ClusterNodeTypesResult(@Json(name = "node_types") val nodeTypes: List<ClusterNodeType>)
