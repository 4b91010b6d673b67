/*
 * Flattens an ApplicationInfo into one table row by taking its latest attempt. Also names the
 * row's columns and the keys of the application filters. endTime stays null until a completed
 * attempt reports a positive end.
 */
package com.jetbrains.spark.monitoring.data

import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo
import com.jetbrains.bigdatatools.common.table.renderers.UnixtimeRendering
import kotlin.reflect.KProperty1

/**
 * One row of the applications table: an application with its latest attempt.
 */
data class PresentableApplicationInfo(val id: String,
                                      val name: String,
                                      val status: ApplicationStatus,
                                      @field:UnixtimeRendering val startTime: Long,
                                      @field:UnixtimeRendering val endTime: Long?,
                                      val duration: Long,
                                      val sparkUser: String,
                                      val attemptId: String?,
                                      val appSparkVersion: String) : RemoteInfo {
  companion object {
    /**
     * Filter keys; STATES_FILTER is the status parameter whose values are
     * ApplicationStatus.restName.
     */
    const val LIMIT_FILTER = "limit"
    const val STATES_FILTER = "status"
    const val STARTED_BEGIN_FILTER = "minDate"
    const val STARTED_END_FILTER = "maxDate"
    const val FINISHED_BEGIN_FILTER = "minEndDate"
    const val FINISHED_END_FILTER = "maxEndDate"

    /**
     * Default application columns, in display order, seeding
     * BasicTableViewSettings.applicationsColumns; attemptId is the only property left out.
     */
    val renderableColumns: List<KProperty1<PresentableApplicationInfo, *>> = listOf(
      PresentableApplicationInfo::id,
      PresentableApplicationInfo::name,
      PresentableApplicationInfo::status,
      PresentableApplicationInfo::startTime,
      PresentableApplicationInfo::endTime,
      PresentableApplicationInfo::duration,
      PresentableApplicationInfo::sparkUser,
      PresentableApplicationInfo::appSparkVersion,
    )

    /**
     * Picks the attempt with the greatest startTimeEpoch, taking the first one on a tie; attempts
     * started at 100 and 250 yield the one at 250. With no attempts a default attempt is used,
     * which gives status RUNNING, start 0 and no end time.
     */
    fun of(info: ApplicationInfo): PresentableApplicationInfo {
      val attempt = info.attempts.maxByOrNull { it.startTimeEpoch } ?: ApplicationAttemptInfo()
      // endTime is kept only for a completed attempt with a positive end. A completed attempt with
      // end 0 gives null, and a running attempt with end 500 also gives null.
      return PresentableApplicationInfo(info.id, info.name,
                                        if (attempt.completed) ApplicationStatus.COMPLETE else ApplicationStatus.RUNNING,
                                        attempt.startTimeEpoch,
                                        attempt.endTimeEpoch.takeIf { attempt.completed && it > 0 },
                                        attempt.duration,
                                        attempt.sparkUser,
                                        attempt.attemptId,
                                        attempt.appSparkVersion)
    }
  }
}
