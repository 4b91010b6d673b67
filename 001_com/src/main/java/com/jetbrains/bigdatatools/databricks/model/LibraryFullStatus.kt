/*
 * Reports one library's install state, its status messages, and whether it applies to all
 * clusters.
 */
package com.jetbrains.bigdatatools.databricks.model

import com.squareup.moshi.Json

/**
 * messages is the only field here with a default, an empty list.
 */
data class LibraryFullStatus(
  @Json(name = "library")
  val library: Library,
  @Json(name = "status")
  val status: LibraryInstallStatus,
  @Json(name = "messages")
  val messages: List<String> = emptyList(),
  @Json(name = "is_library_for_all_clusters")
  val is_library_for_all_clusters: Boolean
)
