/*
 * Moshi-mapped value holding content text, a path, a format, a language and an overwrite flag.
 * Every field has a default, so an instance can be built with no arguments.
 */
package com.jetbrains.bigdatatools.databricks.model

import com.squareup.moshi.Json

data class ObjectImportInfo(
  @Json(name = "content") val content: String = "",
  @Json(name = "path") val path: String = "",
  @Json(name = "format") val format: DbExportFormat = DbExportFormat.HTML,
  @Json(name = "language") val language: DbNoteLanguage = DbNoteLanguage.SCALA,
  @Json(name = "overwrite") val overwrite: Boolean = false
)
