/*
 * Wraps one required error string, read by Moshi from the JSON error key.
 */
package com.jetbrains.bigdatatools.databricks.model

import com.squareup.moshi.Json

data class ErrorExecutionMessage(@Json(name = "error") val error: String)
