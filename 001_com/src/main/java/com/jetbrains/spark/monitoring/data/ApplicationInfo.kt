/*
 * Models the server's applications list, where each application carries its attempts;
 * PresentableApplicationInfo.of turns one application into a table row.
 */
package com.jetbrains.spark.monitoring.data

/**
 * An application as the server lists it (applications endpoint); times are epoch milliseconds.
 */
data class ApplicationInfo(val id: String = "",
                           val name: String = "",
                           val attempts: List<ApplicationAttemptInfo> = emptyList())

/**
 * Zero in a time field counts as unset: of() shows no end time unless completed is true and
 * endTimeEpoch is above zero.
 */
data class ApplicationAttemptInfo(val attemptId: String? = null,
                                  val startTimeEpoch: Long = 0,
                                  val endTimeEpoch: Long = 0,
                                  val lastUpdatedEpoch: Long = 0,
                                  val duration: Long = 0,
                                  val sparkUser: String = "",
                                  val completed: Boolean = false,
                                  val appSparkVersion: String = "")
