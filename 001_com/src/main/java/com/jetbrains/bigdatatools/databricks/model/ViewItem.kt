/*
 * Holds one view's content, name and ViewType, all required with no defaults.
 */
package com.jetbrains.bigdatatools.databricks.model

import com.squareup.moshi.Json

data class ViewItem(
  @Json(name = "content") val content: String,
  @Json(name = "name") val name: String,
  @Json(name = "type") val type: ViewType
)
