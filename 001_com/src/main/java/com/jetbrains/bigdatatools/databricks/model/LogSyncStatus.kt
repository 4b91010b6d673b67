/*
 * Holds the time of the last log sync attempt and its last exception text.
 */
package com.jetbrains.bigdatatools.databricks.model

import com.squareup.moshi.Json

data class LogSyncStatus(
  @Json(name = "last_attempted")
  val last_attempted: Long = 0,
  @Json(name = "last_exception")
  val last_exception: String = ""
)
