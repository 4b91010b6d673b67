/*
 * Holds a CRAN package and repo; cranPackage maps the JSON key package.
 */
package com.jetbrains.bigdatatools.databricks.model

import com.squareup.moshi.Json

data class RCranLibrary(
  @Json(name = "package") val cranPackage: String = "",
  @Json(name = "repo") val repo: String = ""
)
