/*
 * Models the metrics of one task: timing, result size, GC, spill and peak memory at the top level,
 * with input, output, shuffle-read and shuffle-write metrics nested. Every field has a default
 * value. The companion turns this nested shape into a flat list of named Long getters.
 */
package com.jetbrains.spark.monitoring.data

/**
 * Bytes and records a task read as input.
 */
data class InputMetrics(val bytesRead: Long = 0, val recordsRead: Long = 0)

/**
 * Shuffle-read counts of a task, split into remote and local blocks and bytes.
 */
data class ShuffleReadMetrics(val remoteBlocksFetched: Long = 0,
                              val localBlocksFetched: Long = 0,
                              val fetchWaitTime: Long = 0,
                              val remoteBytesRead: Long = 0,
                              val localBytesRead: Long = 0,
                              val recordsRead: Long = 0)

data class TaskMetrics(val executorDeserializeTime: Long = 0,
                       val executorDeserializeCpuTime: Long = 0,
                       val executorRunTime: Long = 0,
                       val executorCpuTime: Long = 0,
                       val resultSize: Long = 0,
                       val jvmGcTime: Long = 0,
                       val resultSerializationTime: Long = 0,
                       val memoryBytesSpilled: Long = 0,
                       val diskBytesSpilled: Long = 0,
                       val peakExecutionMemory: Long = 0,
                       val inputMetrics: InputMetrics = InputMetrics(),
                       val outputMetrics: OutputMetrics = OutputMetrics(),
                       val shuffleReadMetrics: ShuffleReadMetrics = ShuffleReadMetrics(),
                       val shuffleWriteMetrics: ShuffleWriteMetrics = ShuffleWriteMetrics(0, 0, 0)) {
  /**
   * Each pair holds a name and a getter, so a caller can map one TaskMetrics to 14 Long values.
   * Nested values are reached through their parent; for example, "inputBytesRead" reads
   * inputMetrics.bytesRead. Shuffle-read blocks, bytes and wait time are not in the list.
   */
  companion object {
    /**
     * The metrics that the task summary shows, by name, in this order.
     */
    val fieldsMap: List<Pair<String, (TaskMetrics) -> Long>> = listOf(
      "executorDeserializeTime" to { it.executorDeserializeTime },
      "executorDeserializeCpuTime" to { it.executorDeserializeCpuTime },
      "executorRunTime" to { it.executorRunTime },
      "executorCpuTime" to { it.executorCpuTime },
      "resultSize" to { it.resultSize },
      "jvmGcTime" to { it.jvmGcTime },
      "resultSerializationTime" to { it.resultSerializationTime },
      "memoryBytesSpilled" to { it.memoryBytesSpilled },
      "diskBytesSpilled" to { it.diskBytesSpilled },
      "peakExecutionMemory" to { it.peakExecutionMemory },
      "inputBytesRead" to { it.inputMetrics.bytesRead },
      "outputBytesWritten" to { it.outputMetrics.bytesWritten },
      "shuffleReadRecords" to { it.shuffleReadMetrics.recordsRead },
      "shuffleBytesWritten" to { it.shuffleWriteMetrics.bytesWritten },
    )
  }
}
