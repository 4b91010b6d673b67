/*
 * One row of a cluster's step list, built by fromStep from an SDK StepSummary. State and action on
 * failure are kept as raw strings, and the timeline's start and end Instants become Dates.
 */
package org.com.jetbrains.bigdatatools.aws.emr.model

import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo
import software.amazon.awssdk.services.emr.model.StepSummary
import java.util.Date

/**
 * started and ended are null whenever the summary lacks a status, a timeline or that time.
 */
data class EmrClusterStepInfo(val id: String,
                              val name: String,
                              val state: String,
                              val actionOnFailure: String,
                              val started: Date?,
                              val ended: Date?) : RemoteInfo {
  companion object {
    /**
     * Column order of the steps table; the id is shown last.
     */
    val renderableColumns = listOf(EmrClusterStepInfo::name, EmrClusterStepInfo::state, EmrClusterStepInfo::started,
                                   EmrClusterStepInfo::ended, EmrClusterStepInfo::actionOnFailure, EmrClusterStepInfo::id)

    /**
     * Every nested getter except id is null-safe, falling back to "" for strings and null for
     * dates.
     */
    fun fromStep(step: StepSummary) = EmrClusterStepInfo(step.id(), step.name() ?: "", step.status()?.stateAsString() ?: "",
                                                         step.actionOnFailureAsString() ?: "",
                                                         step.status()?.timeline()?.startDateTime()?.let { Date.from(it) },
                                                         step.status()?.timeline()?.endDateTime()?.let { Date.from(it) })
  }
}
