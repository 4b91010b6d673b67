/*
 * One task manager row for the task managers table; renderableColumns sets which properties become
 * columns and in what order, and timeSinceLastHeartbeat is not among them.
 */
package com.jetbrains.bigdatatools.flink.model

import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo

data class FlinkTaskManager(val id: String,
                            val path: String,
                            val dataPort: Int,
                            val slotsNumber: Int,
                            val freeSlots: Int,
                            val timeSinceLastHeartbeat: Long) : RemoteInfo {
  companion object {
    val renderableColumns = listOf(FlinkTaskManager::id, FlinkTaskManager::path, FlinkTaskManager::dataPort,
                                   FlinkTaskManager::slotsNumber, FlinkTaskManager::freeSlots)
  }
}
