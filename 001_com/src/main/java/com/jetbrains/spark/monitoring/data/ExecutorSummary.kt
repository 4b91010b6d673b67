/*
 * Holds one executor's status, task counts, byte totals and logs, with a default for every field,
 * and names the properties the executors table shows.
 */
package com.jetbrains.spark.monitoring.data

import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo
import kotlin.reflect.KProperty1

/**
 * Times and byte counts are Long and task counts Int; addTime and memoryMetrics default to null.
 */
data class ExecutorSummary(val id: String = "",
                           val hostPort: String = "",
                           val isActive: Boolean = false,
                           val rddBlocks: Int = 0,
                           val memoryUsed: Long = 0,
                           val diskUsed: Long = 0,
                           val totalCores: Int = 0,
                           val maxTasks: Int = 0,
                           val activeTasks: Int = 0,
                           val failedTasks: Int = 0,
                           val completedTasks: Int = 0,
                           val totalTasks: Int = 0,
                           val totalDuration: Long = 0,
                           val totalGCTime: Long = 0,
                           val totalInputBytes: Long = 0,
                           val totalShuffleRead: Long = 0,
                           val totalShuffleWrite: Long = 0,
                           val maxMemory: Long = 0,
                           val addTime: String? = null,
                           val executorLogs: Map<String, String> = emptyMap(),
                           val memoryMetrics: MemoryMetrics? = null,
                           val resourceProfileId: Int = 0) : RemoteInfo {
  companion object {
    /**
     * Default executor columns, in display order, whose property names seed
     * BasicTableViewSettings.executorsColumns. Of the 22 properties, 17 are listed; maxTasks,
     * maxMemory, executorLogs, memoryMetrics and resourceProfileId are not in the defaults.
     * Renaming a listed property changes the name stored for it.
     */
    val renderableColumns: List<KProperty1<ExecutorSummary, *>> = listOf(
      ExecutorSummary::id, ExecutorSummary::hostPort, ExecutorSummary::isActive, ExecutorSummary::rddBlocks, ExecutorSummary::memoryUsed,
      ExecutorSummary::diskUsed, ExecutorSummary::totalCores, ExecutorSummary::activeTasks, ExecutorSummary::failedTasks,
      ExecutorSummary::completedTasks, ExecutorSummary::totalTasks, ExecutorSummary::totalDuration, ExecutorSummary::totalGCTime,
      ExecutorSummary::totalInputBytes, ExecutorSummary::totalShuffleRead, ExecutorSummary::totalShuffleWrite, ExecutorSummary::addTime,
    )
  }
}
