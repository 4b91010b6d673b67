/*
 * Holds one attempt of a Spark stage with its task counts, run and CPU times, and I/O, shuffle and
 * spill totals, and names the properties the stages table shows by default.
 */
package com.jetbrains.spark.monitoring.data

import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo
import kotlin.reflect.KProperty1

/**
 * Every field has a default, and status starts as PENDING. The id below uses stageId only, so rows
 * for attempt 0 and attempt 1 of stage 3 both have id "3".
 */
data class StageData(val status: StageStatus = StageStatus.PENDING,
                     val stageId: Int = 0,
                     val attemptId: Int = 0,
                     val name: String = "",
                     val numTasks: Int = 0,
                     val numActiveTasks: Int = 0,
                     val numCompleteTasks: Int = 0,
                     val numFailedTasks: Int = 0,
                     val numKilledTasks: Int = 0,
                     val executorRunTime: Long = 0,
                     val executorCpuTime: Long = 0,
                     val submissionTime: String? = null,
                     val completionTime: String? = null,
                     val inputBytes: Long = 0,
                     val inputRecords: Long = 0,
                     val outputBytes: Long = 0,
                     val outputRecords: Long = 0,
                     val shuffleReadBytes: Long = 0,
                     val shuffleWriteBytes: Long = 0,
                     val memoryBytesSpilled: Long = 0,
                     val diskBytesSpilled: Long = 0,
                     val schedulingPool: String = "",
                     val rddIds: List<Int> = emptyList()) : RemoteInfo {
  /**
   * Stage ids of a job (JobData.stageIds) pick stages by this id.
   */
  val id: String
    get() = stageId.toString()

  companion object {
    // Default stage columns, seeding BasicTableViewSettings.stagesColumns. 13 of the 23 properties
    // are listed; CPU and run times, spill bytes, record counts, the pool and rddIds are among
    // those left out.
    val renderableColumns: List<KProperty1<StageData, *>> = listOf(
      StageData::stageId, StageData::attemptId, StageData::status, StageData::name, StageData::submissionTime,
      StageData::completionTime, StageData::numTasks, StageData::numCompleteTasks, StageData::numFailedTasks,
      StageData::inputBytes, StageData::outputBytes, StageData::shuffleReadBytes, StageData::shuffleWriteBytes,
    )
  }
}
