/*
 * Describes one DBFS entry read by Moshi; absent fields become an empty path, false, and zero size
 * and time.
 */
package com.jetbrains.bigdatatools.databricks.model

import com.squareup.moshi.Json

data class DbfsFile(
  @Json(name = "path") val path: String = "",
  @Json(name = "is_dir") val isDir: Boolean = false,
  @Json(name = "file_size") val fileSize: Long = 0L,
  @Json(name = "modification_time") val modificationTime: Long = 0L
)
