/*
 * Enumerates stage states: Moshi maps the upper-case JSON names to these constants, and text holds
 * the capitalized label exposed through DisplayableStatus.
 */
package com.jetbrains.spark.monitoring.data

import com.squareup.moshi.Json

enum class StageStatus(override val text: String) : DisplayableStatus {
    @Json(name = "ACTIVE")
    ACTIVE("Active"),

    @Json(name = "COMPLETE")
    COMPLETE("Complete"),

    @Json(name = "PENDING")
    PENDING("Pending"),

    @Json(name = "FAILED")
    FAILED("Failed"),

    @Json(name = "SKIPPED")
    SKIPPED("Skipped")
}
