/*
 * Holds summary arrays for a set of task metrics, where every top-level array defaults to five
 * zeros, the same length as the default quantiles array. The input, output, shuffle-read and
 * shuffle-write distributions have no defaults and must be passed in. The companion exposes a
 * reflective list of the top-level metric properties for generic access.
 */
package com.jetbrains.spark.monitoring.data

import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo
import kotlin.reflect.KProperty1

/**
 * Because this is a data class with Array properties, the generated equals and hashCode compare
 * those arrays by reference, not by content.
 */
data class TaskMetricDistributions(
  val quantiles: Array<Double> = Array(5) { 0.0 },
  val executorDeserializeTime: Array<Double> = Array(5) { 0.0 },
  val executorDeserializeCpuTime: Array<Double> = Array(5) { 0.0 },
  val executorRunTime: Array<Double> = Array(5) { 0.0 },
  val executorCpuTime: Array<Double> = Array(5) { 0.0 },
  val resultSize: Array<Double> = Array(5) { 0.0 },
  val jvmGcTime: Array<Double> = Array(5) { 0.0 },
  val resultSerializationTime: Array<Double> = Array(5) { 0.0 },
  val gettingResultTime: Array<Double> = Array(5) { 0.0 },
  val schedulerDelay: Array<Double> = Array(5) { 0.0 },
  val peakExecutionMemory: Array<Double> = Array(5) { 0.0 },
  val memoryBytesSpilled: Array<Double> = Array(5) { 0.0 },
  val diskBytesSpilled: Array<Double> = Array(5) { 0.0 },
  val inputMetrics: InputMetricDistributions,
  val outputMetrics: OutputMetricDistributions,
  val shuffleReadMetrics: ShuffleReadMetricDistributions,
  val shuffleWriteMetrics: ShuffleWriteMetricDistributions
) : RemoteInfo {
  companion object {
    /**
     * Built once on first access by the default synchronized lazy, and covers twelve properties;
     * quantiles and the four nested distributions are left out.
     */
    val renderableColumns: List<KProperty1<TaskMetricDistributions, *>> by lazy {
      // The list order is the order callers iterate the columns in.
      listOf(
        TaskMetricDistributions::executorDeserializeTime,
        TaskMetricDistributions::executorDeserializeCpuTime,
        TaskMetricDistributions::executorRunTime,
        TaskMetricDistributions::executorCpuTime,
        TaskMetricDistributions::resultSize,
        TaskMetricDistributions::jvmGcTime,
        TaskMetricDistributions::resultSerializationTime,
        TaskMetricDistributions::gettingResultTime,
        TaskMetricDistributions::schedulerDelay,
        TaskMetricDistributions::peakExecutionMemory,
        TaskMetricDistributions::memoryBytesSpilled,
        TaskMetricDistributions::diskBytesSpilled
      )
    }
  }
}
