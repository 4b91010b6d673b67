/*
 * Identifies a Maven artifact by its coordinates, with an optional repo and a list of exclusions.
 */
package com.jetbrains.bigdatatools.databricks.model

import com.squareup.moshi.Json

data class MavenLibrary(
  @Json(name = "coordinates")
  val coordinates: String = "",
  @Json(name = "repo")
  val repo: String? = null,
  @Json(name = "exclusions")
  val exclusions: List<String> = emptyList()
)
