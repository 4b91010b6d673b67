/*
 * Groups a job's three retry settings, mapped by Moshi from snake_case JSON keys; JobSettings
 * builds one from its own flat retry fields.
 */
package com.jetbrains.bigdatatools.databricks.model

import com.squareup.moshi.Json

data class JobRetryPolicy(@Json(name = "max_retries") val maxRetries: Int = 0,
                          @Json(name = "min_retry_interval_millis") val minRetryIntervalMillis: Int = 0,
                          @Json(name = "retry_on_timeout") val retryOnTimeout: Boolean = false)
