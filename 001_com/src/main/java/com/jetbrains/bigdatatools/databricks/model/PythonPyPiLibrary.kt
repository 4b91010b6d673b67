/*
 * Holds a PyPI package and repo; pyPackage maps the JSON key package.
 */
package com.jetbrains.bigdatatools.databricks.model

import com.squareup.moshi.Json

data class PythonPyPiLibrary(
  @Json(name = "package") val pyPackage: String = "",
  @Json(name = "repo") val repo: String = ""
)
