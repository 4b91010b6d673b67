package com.jetbrains.bigdatatools.databricks.model

import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo
import java.util.Date

/**
 * A row of the runs table of a job. The page link and the state message stay the last two columns: the runs table
 * renders them as a link and as previewable text.
 */
data class JobRunInfoPresentable(val info: JobRunInfo) : RemoteInfo {
  val id: String get() = info.runId
  val run: String get() = info.runName?.takeIf { it.isNotBlank() }?.let { "$it #${info.numberInJob}" } ?: "Run #${info.numberInJob}"
  val runId: String get() = info.runId
  val startTime: Date get() = Date(info.startTime)
  val launched: String get() = info.trigger?.name ?: ""
  val duration: Long get() = info.setupDuration + info.executionDuration + info.cleanupDuration
  val status: String get() = info.state.result_state?.name ?: info.state.life_cycle_state?.name ?: ""
  val url: String get() = info.runPageUrl
  val stateMessage: String get() = info.state.state_message

  companion object {
    val renderableColumns = listOf(JobRunInfoPresentable::run, JobRunInfoPresentable::runId, JobRunInfoPresentable::startTime,
                                   JobRunInfoPresentable::launched, JobRunInfoPresentable::duration, JobRunInfoPresentable::status,
                                   JobRunInfoPresentable::url, JobRunInfoPresentable::stateMessage)
  }
}
