/*
 * Checks the Spark monitoring models that derive their data from another model. `TaskSummaryModel`
 * follows a `TasksData` and `FilteredDataModel` follows the stages model. After each `setData` or
 * `setError` on the source, the derived model's entries or error are read straight away.
 */
package com.jetbrains.spark.monitoring

import com.jetbrains.bigdatatools.common.monitoring.data.model.ObjectDataModel
import com.jetbrains.spark.monitoring.data.Metric
import com.jetbrains.spark.monitoring.data.StageData
import com.jetbrains.spark.monitoring.data.TaskData
import com.jetbrains.spark.monitoring.data.TaskMetrics
import com.jetbrains.spark.monitoring.models.FilteredDataModel
import com.jetbrains.spark.monitoring.models.TaskSummaryModel
import com.jetbrains.spark.monitoring.models.TasksData
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class SparkModelsTest {
  @Test
  fun taskSummaryTakesQuartilesOfTheTasksWithMetrics() {
    val tasks = TasksData()
    val summary = TaskSummaryModel(tasks)
    // Task 9 has no metrics and must be left out. That leaves eight run times from 10 to 80,
    // giving minimum 10 and maximum 80.
    tasks.setData((1..8).map { TaskData(taskId = it.toLong(), taskMetrics = TaskMetrics(executorRunTime = it * 10L)) } +
                  TaskData(taskId = 9, taskMetrics = null))
    assertEquals(Metric("executorRunTime", 10, 30, 50, 70, 80), summary.entries.single { it.name == "executorRunTime" })
    // One summary entry exists per field in `TaskMetrics.fieldsMap`.
    assertEquals(TaskMetrics.fieldsMap.size, summary.entries.size)

    tasks.setData(emptyList())
    assertTrue(summary.entries.isEmpty())
  }

  @Test
  fun stagesOfAJobFollowTheStagesOfTheApplication() {
    val stages = ObjectDataModel(StageData::class)
    // The wanted stage ids are strings, but they must match the integer ids 1 and 3 among stages 0
    // to 3.
    val ofJob = FilteredDataModel(listOf("1", "3"), stages, StageData::class)
    stages.setData((0..3).map { StageData(stageId = it) })
    assertEquals(listOf(1, 3), ofJob.entries.map { it.stageId })

    val failure = IllegalStateException("gone")
    // An error set on the source must reach the filtered model with the same throwable.
    stages.setError("Cannot load the data", failure)
    assertEquals(failure, ofJob.error?.e)
  }
}
