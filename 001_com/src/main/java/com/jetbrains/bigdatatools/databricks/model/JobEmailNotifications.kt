/*
 * Holds the email address lists a job notifies when a run starts, succeeds or fails; Moshi maps
 * each field from the snake_case JSON key named beside it.
 */
package com.jetbrains.bigdatatools.databricks.model

import com.squareup.moshi.Json

data class JobEmailNotifications(@Json(name = "on_start") val onStart: List<String> = listOf(),
                                 @Json(name = "on_success") val onSuccess: List<String> = listOf(),
                                 @Json(name = "on_failure") val onFailure: List<String> = listOf(),
                                 @Json(name = "no_alert_for_skipped_runs") val noAlertForSkippedRuns: Boolean = false)
