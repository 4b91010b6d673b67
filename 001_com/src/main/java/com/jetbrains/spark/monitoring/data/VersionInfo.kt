/*
 * Holds the Spark version the server reports, which is also its only column.
 */
package com.jetbrains.spark.monitoring.data

import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo
import kotlin.reflect.KProperty1

data class VersionInfo(val spark: String = "") : RemoteInfo {
  companion object {
    val renderableColumns: List<KProperty1<VersionInfo, *>> = listOf(VersionInfo::spark)
  }
}
