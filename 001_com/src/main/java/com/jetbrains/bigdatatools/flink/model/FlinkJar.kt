package com.jetbrains.bigdatatools.flink.model

import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo
import java.util.Date

/**
 * A jar uploaded to the cluster through its web submission.
 */
data class FlinkJar(val id: String, val name: String, val uploaded: Long) : RemoteInfo {
  val uploadedAt: Date
    get() = Date(uploaded)

  companion object {
    val renderableColumns = listOf(FlinkJar::name, FlinkJar::uploadedAt, FlinkJar::id)
  }
}
