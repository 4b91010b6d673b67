package com.jetbrains.bigdatatools.databricks.model

import com.squareup.moshi.Json

/**
 * Statistics about the usage of the instance pool.
 */
class InstancePoolStats(
  @Json(name = "used_count")
  val used_count: Int = -1,

  @Json(name = "idle_count")
  val idle_count: Int = -1,

  @Json(name = "pending_used_count")
  val pending_used_count: Int = -1,

  @Json(name = "pending_idle_count")
  val pending_idle_count: Int = -1)
