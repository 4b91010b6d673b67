/*
 * Holds one run of a job as read through Moshi under the JSON names given; the runs table builds
 * its rows from it.
 */
package com.jetbrains.bigdatatools.databricks.model

import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo
import com.squareup.moshi.Json

/**
 * Only jobId and runId lack defaults. runName and trigger are nullable, and the row then shows
 * "Run #n" or an empty launched cell.
 */
data class JobRunInfo(@Json(name = "job_id") val jobId: String,
                      @Json(name = "run_id") val runId: String,
                      @Json(name = "number_in_job") val numberInJob: Long = 0,
                      @Json(name = "run_name") val runName: String? = null,
                      @Json(name = "state") val state: RunState = RunState(),
                      @Json(name = "start_time") val startTime: Long = 0,
                      @Json(name = "setup_duration") val setupDuration: Long = 0,
                      @Json(name = "execution_duration") val executionDuration: Long = 0,
                      @Json(name = "cleanup_duration") val cleanupDuration: Long = 0,
                      @Json(name = "trigger") val trigger: TriggerType? = null,
                      @Json(name = "creator_user_name") val creatorUserName: String = "",
                      @Json(name = "run_page_url") val runPageUrl: String = "") : RemoteInfo
