/*
 * Turns a JobInfo plus its latest run into the cells of one jobs-table row.
 */
package com.jetbrains.bigdatatools.databricks.model

import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo
import java.util.Date

/**
 * A row of the jobs table, with the start of the job's latest run.
 */
data class JobInfoPresentable(val info: JobInfo, private val latestRun: JobRunInfo?) : RemoteInfo {
  /**
   * id and jobId carry the same value; only jobId is a column.
   */
  val id: String get() = info.jobId
  val jobId: String get() = info.jobId
  val name: String get() = info.settings.name
  val createdBy: String get() = info.creatorUserName
  val task: JobTaskType get() = info.settings.type
  /**
   * The existing cluster id when set, else the text New cluster when a new cluster is configured,
   * else empty.
   */
  val cluster: String get() = info.settings.existingClusterId ?: info.settings.newCluster?.let { "New cluster" } ?: ""
  val schedule: String get() = info.settings.schedule?.quartzCronExpression ?: ""
  /**
   * Null without a run; otherwise startTime is read as milliseconds since the epoch, as
   * java.util.Date takes it.
   */
  val lastRun: Date? get() = latestRun?.let { Date(it.startTime) }

  companion object {
    val renderableColumns = listOf(JobInfoPresentable::name, JobInfoPresentable::jobId, JobInfoPresentable::createdBy,
                                   JobInfoPresentable::task, JobInfoPresentable::cluster, JobInfoPresentable::schedule,
                                   JobInfoPresentable::lastRun)
  }
}
