/*
 * Maps task status strings from JSON to constants through Moshi, each constant carrying the label
 * shown for it.
 */
package com.jetbrains.spark.monitoring.data

import com.squareup.moshi.Json

enum class TaskStatus(override val text: String): DisplayableStatus {
  @Json(name = "GET RESULT") GET_RESULT("Get result"),
  @Json(name = "RUNNING") RUNNING("Running"),
  @Json(name = "FAILED") FAILED("Failed"),
  @Json(name = "KILLED") KILLED("Killed"),
  @Json(name = "SUCCESS") SUCCESS("Success"),
  @Json(name = "UNKNOWN") UNKNOWN("Unknown");
}
