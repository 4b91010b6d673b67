/*
 * Describes an object by kind, numeric id and path, with snake_case JSON keys set through Moshi.
 * Only language may be null.
 */
package com.jetbrains.bigdatatools.databricks.model

import com.squareup.moshi.Json

data class ObjectInfo(
  @Json(name = "object_type") val objectType: ObjectType = ObjectType.NOTEBOOK,
  @Json(name = "object_id") val objectId: Long = 0,
  @Json(name = "path") val path: String = "",
  @Json(name = "language") val language: DbNoteLanguage? = null
)
