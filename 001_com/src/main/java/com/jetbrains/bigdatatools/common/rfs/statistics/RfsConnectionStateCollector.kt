/*
 * Reports one usage-statistics metric for each remote file system connection configured in a
 * project. getMetrics asks the connection manager for the project's connections, keeps the driver
 * providers and turns each into an event carrying its driver type, enabled flag and per-project
 * flag. The event and its fields are registered once in the companion's group.
 */
package com.jetbrains.bigdatatools.common.rfs.statistics

import com.intellij.internal.statistic.beans.MetricEvent
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.BooleanEventField
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.service.fus.collectors.ProjectUsagesCollector
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.connection.ProxyEnableType
import com.jetbrains.bigdatatools.rfs.settings.RemoteFsDriverProvider
import com.jetbrains.bigdatatools.common.settings.manager.RfsConnectionDataManager

class RfsConnectionStateCollector : ProjectUsagesCollector() {
  override fun getGroup() = GROUP

  override fun getMetrics(project: Project): Set<MetricEvent> {
    // A missing manager yields an empty list, so no metrics are reported.
    val connections = RfsConnectionDataManager.getInstance()?.getConnections(project)?.filterIsInstance<RemoteFsDriverProvider>() ?: emptyList()
    return connections
      .map { conn ->
        val driverType = conn.rfsDriverType()
        // Arguments follow EVENT's field order: type, enabled, per project; toSet then collapses
        // metrics that compare equal.
        EVENT.metric(driverType, conn.isEnabled, conn.isPerProject)
      }
      .toSet()
  }

  companion object {
    private val GROUP: EventLogGroup = EventLogGroup("bigdatatools.rfs.configurations", 4)
    private val TYPE = EventFields.Enum<DriverType>("type")
    val PER_PROJECT: BooleanEventField = EventFields.Boolean("per_project")
    val BASIC_AUTH_ENABLED = EventFields.Boolean("basic_auth_enabled")
    val PROXY_TYPE = EventFields.Enum<ProxyEnableType>("proxy_type")
    val CONNECTION_SECURED = EventFields.Boolean("connection_secured")
    val SERVER_IS_LOCAL = EventFields.Boolean("server_is_local")

    private val EVENT = GROUP.registerEvent("rfs.connection.configured", TYPE, EventFields.Enabled, PER_PROJECT)
  }
}
