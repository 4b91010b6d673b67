/*
 * Holds notebook result text with a truncation flag for Moshi; if the JSON omits truncated, it
 * defaults to true.
 */
package com.jetbrains.bigdatatools.databricks.model

import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo
import com.squareup.moshi.Json

data class DbNotebookOutput(
  @Json(name = "result") val result: String = "",
  @Json(name = "truncated") val truncated: Boolean = true
) : RemoteInfo
