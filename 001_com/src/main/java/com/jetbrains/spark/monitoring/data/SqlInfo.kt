/*
 * Holds one SQL execution: its status, description and timing, and the ids of its running,
 * succeeded and failed jobs.
 */
package com.jetbrains.spark.monitoring.data

import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo
import kotlin.reflect.KProperty1

data class SqlInfo(val id: Long = 0,
                   val status: SqlInfoStatus = SqlInfoStatus.RUNNING,
                   val description: String = "",
                   val submissionTime: String? = null,
                   val duration: Long = 0,
                   val runningJobIds: List<Int> = emptyList(),
                   val successJobIds: List<Int> = emptyList(),
                   val failedJobIds: List<Int> = emptyList()) : RemoteInfo {
  companion object {
    /**
     * Default SQL columns, seeding BasicTableViewSettings.sqlColumns; all eight properties are
     * listed, in declaration order.
     */
    val renderableColumns: List<KProperty1<SqlInfo, *>> = listOf(
      SqlInfo::id, SqlInfo::status, SqlInfo::description, SqlInfo::submissionTime, SqlInfo::duration,
      SqlInfo::runningJobIds, SqlInfo::successJobIds, SqlInfo::failedJobIds,
    )
  }
}
