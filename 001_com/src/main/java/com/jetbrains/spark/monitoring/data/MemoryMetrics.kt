/*
 * Holds used and total storage memory, each split into on-heap and off-heap amounts.
 */
package com.jetbrains.spark.monitoring.data

data class MemoryMetrics(
    val usedOnHeapStorageMemory: Long,
    val usedOffHeapStorageMemory: Long,
    val totalOnHeapStorageMemory: Long,
    val totalOffHeapStorageMemory: Long
)
