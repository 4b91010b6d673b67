/*
 * Describes one library to install, with one field per source kind: jar, egg and whl strings or
 * PyPI, Maven and CRAN objects, all nullable and null by default.
 */
package com.jetbrains.bigdatatools.databricks.model

import com.squareup.moshi.Json

data class Library(
  @Json(name = "jar")
  val jar: String? = null,
  @Json(name = "egg")
  val egg: String? = null,
  @Json(name = "whl")
  val whl: String? = null,
  @Json(name = "pypi")
  val pypi: PythonPyPiLibrary? = null,
  @Json(name = "maven")
  val maven: MavenLibrary? = null,
  @Json(name = "cran")
  val cran: RCranLibrary? = null
)
