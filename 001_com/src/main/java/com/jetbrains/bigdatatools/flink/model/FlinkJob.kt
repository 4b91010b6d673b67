/*
 * One job row for the jobs table, read from JSON by Moshi, where the key start-time fills
 * startTime.
 */
package com.jetbrains.bigdatatools.flink.model

import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo
import com.squareup.moshi.Json
import java.util.Date

data class FlinkJob(val jid: String,
                    val name: String,
                    val state: String,
                    @Json(name = "start-time") val startTime: Long,
                    val duration: Long) : RemoteInfo {
  /**
   * Date(long) takes startTime as milliseconds since the epoch, so the table can show a date
   * instead of the raw number.
   */
  val started: Date
    get() = Date(startTime)

  companion object {
    val renderableColumns = listOf(FlinkJob::name, FlinkJob::state, FlinkJob::started, FlinkJob::duration, FlinkJob::jid)
  }
}
