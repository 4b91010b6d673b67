// Stand-in for the IDE host, written from this project's calls.
package com.intellij.internal.statistic.service.fus.collectors

import com.intellij.internal.statistic.beans.MetricEvent
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.openapi.project.Project

/** Reports the state of a project as metrics of its group. */
abstract class ProjectUsagesCollector {
  abstract fun getGroup(): EventLogGroup

  open fun getMetrics(project: Project): Set<MetricEvent> = emptySet()
}
