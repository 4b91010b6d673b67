/*
 * Holds a DBFS read result; Moshi maps the "bytes_read" key to bytesRead.
 */
package com.jetbrains.bigdatatools.databricks.client

import com.squareup.moshi.Json

data class DbfsRead(@Json(name = "bytes_read") val bytesRead: Long, val data: String)
