/*
 * Holds a job id; Moshi maps the "job_id" key to jobId, kept as a String.
 */
package com.jetbrains.bigdatatools.databricks.client

import com.squareup.moshi.Json

internal data class JobIdResult(@Json(name = "job_id") val jobId: String)
