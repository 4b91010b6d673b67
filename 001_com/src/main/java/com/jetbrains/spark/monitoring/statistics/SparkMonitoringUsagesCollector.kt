/*
 * Declares the Spark monitoring usage-statistics events in one log group: an
 * applications-collected count, a state-filter change and a toolbar action. Only the collected
 * event is logged here; the other two are public for callers to log.
 */
package com.jetbrains.spark.monitoring.statistics

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.IntEventField
import com.intellij.internal.statistic.eventLog.events.StringEventField
import com.intellij.openapi.project.Project
import com.jetbrains.spark.monitoring.data.ApplicationStatus

/**
 * Usage events of Spark monitoring.
 */
object SparkMonitoringUsagesCollector {
  private val GROUP = EventLogGroup("bigdatatools.spark.monitoring", 1)

  private val collectedEvent = GROUP.registerEvent("applications.collected", IntEventField("total"), IntEventField("running"))

  /**
   * status accepts only the texts of ApplicationStatus, Running and Completed, so renaming a text
   * changes the allowed values.
   */
  val stateFilterChangedEvent = GROUP.registerEvent("state.filter.changed",
                                                    EventFields.Enum<StateFilerType>("type"),
                                                    StringEventField("status", ApplicationStatus.values().map { it.text }),
                                                    EventFields.Enabled)

  val toolbarActionInvokedEvent = GROUP.registerEvent("toolbar.action.invoked", EventFields.Enum<ToolbarActionType>("action"))

  /**
   * Logs the total number of applications and how many of them are running.
   */
  fun logCollectedEvent(project: Project, total: Int, running: Int) = collectedEvent.log(project, total, running)
}
