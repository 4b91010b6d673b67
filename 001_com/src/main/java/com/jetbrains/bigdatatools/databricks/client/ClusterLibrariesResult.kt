/*
 * Pairs a cluster id with its library statuses, read by Moshi from cluster_id and
 * library_statuses; the statuses default to an empty list.
 */
package com.jetbrains.bigdatatools.databricks.client

import com.jetbrains.bigdatatools.databricks.model.LibraryFullStatus
import com.squareup.moshi.Json

internal data class ClusterLibrariesResult(@Json(name = "cluster_id") val clusterId: String,
                                           @Json(name = "library_statuses") val libraryStatuses: List<LibraryFullStatus> = emptyList())
