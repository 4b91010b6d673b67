/*
 * Holds Moshi-mapped disk settings; size and count default to -1 when absent.
 */
package com.jetbrains.bigdatatools.databricks.model

import com.squareup.moshi.Json

class DiskSpec(
  @Json(name = "disk_type") val disk_type: DiskType = DiskType(),
  @Json(name = "disk_size") val disk_size: Int = -1,
  @Json(name = "disk_count") val disk_count: Int = -1
)
