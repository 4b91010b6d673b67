/*
 * Holds one task of a stage: where and how it ran, its status and error, and its metrics, along
 * with the columns of the tasks table.
 */
package com.jetbrains.spark.monitoring.data

import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo
import kotlin.reflect.KProperty1

data class TaskData(val taskId: Long = 0,
                    val index: Int = 0,
                    val attempt: Int = 0,
                    val launchTime: String? = null,
                    val duration: Long? = null,
                    val executorId: String = "",
                    val host: String = "",
                    val status: TaskStatus = TaskStatus.UNKNOWN,
                    val taskLocality: String = "",
                    val speculative: Boolean = false,
                    val errorMessage: String? = null,
                    val taskMetrics: TaskMetrics? = null) : RemoteInfo {
  /**
   * String key built from taskId; for example, 42 gives "42".
   */
  val id: String
    get() = taskId.toString()

  companion object {
    // Default task columns, seeding BasicTableViewSettings.tasksColumns; speculative and
    // taskMetrics are the two properties not among them.
    val renderableColumns: List<KProperty1<TaskData, *>> = listOf(
      TaskData::taskId, TaskData::index, TaskData::attempt, TaskData::status, TaskData::launchTime, TaskData::duration,
      TaskData::executorId, TaskData::host, TaskData::taskLocality, TaskData::errorMessage,
    )
  }
}
