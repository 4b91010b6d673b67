/*
 * One row of the cluster list, built by fromSummary from an SDK ClusterSummary. A missing name or
 * state reason becomes "", and the creation Instant becomes a Date or null.
 */
package org.com.jetbrains.bigdatatools.aws.emr.model

import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo
import software.amazon.awssdk.services.emr.model.ClusterState
import software.amazon.awssdk.services.emr.model.ClusterSummary
import java.util.Date

/**
 * A row of the cluster list.
 */
data class EmrClusterInfo(val id: String,
                          val name: String,
                          val state: ClusterState,
                          val created: Date?,
                          val stateReason: String) : RemoteInfo {
  companion object {
    /**
     * Column order of the cluster table: name, state, created, id, state reason.
     */
    val renderableColumns = listOf(EmrClusterInfo::name, EmrClusterInfo::state, EmrClusterInfo::created, EmrClusterInfo::id,
                                   EmrClusterInfo::stateReason)

    /**
     * status() is used without a null check, so the summary must carry a status; only the
     * timeline, its creation time and the reason are null-safe.
     */
    fun fromSummary(summary: ClusterSummary) = EmrClusterInfo(summary.id(), summary.name() ?: "", summary.status().state(),
                                                              summary.status().timeline()?.creationDateTime()?.let { Date.from(it) },
                                                              summary.status().stateChangeReason()?.message() ?: "")
  }
}
