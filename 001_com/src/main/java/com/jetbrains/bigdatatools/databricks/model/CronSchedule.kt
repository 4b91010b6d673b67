/*
 * Maps a JSON cron schedule object through Moshi field names; any field missing from the JSON
 * becomes an empty string.
 */
package com.jetbrains.bigdatatools.databricks.model

import com.squareup.moshi.Json

data class CronSchedule(
  @Json(name = "quartz_cron_expression") val quartzCronExpression: String = "",
  @Json(name = "timezone_id") val timezoneId: String = "",
  @Json(name = "pause_status") val pauseStatus: String = ""
)
