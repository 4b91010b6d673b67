/*
 * Holds one cached RDD: cached partitions out of the total, storage level, and memory and disk
 * use.
 */
package com.jetbrains.spark.monitoring.data

import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo
import kotlin.reflect.KProperty1

data class RDDStorageInfo(val id: Int = 0,
                          val name: String = "",
                          val numPartitions: Int = 0,
                          val numCachedPartitions: Int = 0,
                          val storageLevel: String = "",
                          val memoryUsed: Long = 0,
                          val diskUsed: Long = 0) : RemoteInfo {
  companion object {
    /**
     * Default storage columns, seeding BasicTableViewSettings.storagesColumns. All seven
     * properties are listed, with storageLevel and cached partitions placed ahead of the partition
     * total.
     */
    val renderableColumns: List<KProperty1<RDDStorageInfo, *>> = listOf(
      RDDStorageInfo::id, RDDStorageInfo::name, RDDStorageInfo::storageLevel, RDDStorageInfo::numCachedPartitions,
      RDDStorageInfo::numPartitions, RDDStorageInfo::memoryUsed, RDDStorageInfo::diskUsed,
    )
  }
}
