/*
 * Autoscaling worker range read by Moshi from min_workers and max_workers, with a readable
 * toString label.
 */
package com.jetbrains.bigdatatools.databricks.model

import com.squareup.moshi.Json

data class AutoScale(
  @Json(name = "min_workers") val minWorkers: Int = 0,
  @Json(name = "max_workers") val maxWorkers: Int = 0
) {
  override fun toString() = "AutoScale from $minWorkers to $maxWorkers"
}
