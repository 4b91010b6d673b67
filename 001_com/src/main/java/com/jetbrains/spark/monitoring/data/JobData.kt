/*
 * Holds one Spark job with its stage ids and its task and stage counts, and names the properties
 * the jobs table shows by default.
 */
package com.jetbrains.spark.monitoring.data

import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo
import kotlin.reflect.KProperty1

data class JobData(val jobId: Int = 0,
                   val name: String = "",
                   val description: String? = null,
                   val submissionTime: String? = null,
                   val completionTime: String? = null,
                   val stageIds: List<Int> = emptyList(),
                   val jobGroup: String? = null,
                   val status: String = "",
                   val numTasks: Int = 0,
                   val numActiveTasks: Int = 0,
                   val numCompletedTasks: Int = 0,
                   val numSkippedTasks: Int = 0,
                   val numFailedTasks: Int = 0,
                   val numKilledTasks: Int = 0,
                   val numActiveStages: Int = 0,
                   val numCompletedStages: Int = 0,
                   val numSkippedStages: Int = 0,
                   val numFailedStages: Int = 0) : RemoteInfo {
  /**
   * String key of the row; for example, jobId 7 gives "7".
   */
  val id: String
    get() = jobId.toString()

  companion object {
    // Default job columns, in display order, seeding BasicTableViewSettings.jobsColumns. Eleven of
    // the 18 properties are listed; description, jobGroup and the active, skipped and killed task
    // counts are among those left out.
    val renderableColumns: List<KProperty1<JobData, *>> = listOf(
      JobData::jobId, JobData::name, JobData::status, JobData::submissionTime, JobData::completionTime, JobData::stageIds,
      JobData::numTasks, JobData::numCompletedTasks, JobData::numFailedTasks, JobData::numActiveStages, JobData::numCompletedStages,
    )
  }
}
