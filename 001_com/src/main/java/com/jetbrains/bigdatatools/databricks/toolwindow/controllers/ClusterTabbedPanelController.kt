/*
 * Builds the tabbed monitoring panel for a Databricks connection with three tabs: all-purpose
 * clusters, job clusters and instance pools. Each tab pairs a localized title with a table
 * controller that gets the project and the shared data manager or one of its models.
 */
package com.jetbrains.bigdatatools.databricks.toolwindow.controllers

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo
import com.jetbrains.bigdatatools.common.monitoring.toolwindow.AbstractTableController
import com.jetbrains.bigdatatools.common.monitoring.toolwindow.TabbedMonitoringController
import com.jetbrains.bigdatatools.databricks.data.DatabricksDataManager
import com.jetbrains.bigdatatools.databricks.rfs.DatabricksDriver
import com.jetbrains.bigdatatools.databricks.util.DbMessagesBundle

class ClusterTabbedPanelController(dataManager: DatabricksDataManager,
                                   project: Project,
                                   driver: DatabricksDriver) : TabbedMonitoringController(project) {
  /**
   * Tabs appear in list order; the two ClustersController tabs differ only in their model and in
   * the boolean, which is true for the all-purpose tab.
   */
  override val tabsControllers: List<Pair<String, AbstractTableController<out RemoteInfo>>> = listOf(
    Pair(DbMessagesBundle.message("clusters.tab.all.purpose"),
         ClustersController(project, dataManager.getAllPurposeClustersModel(), driver, true)),
    Pair(DbMessagesBundle.message("clusters.tab.job"),
         ClustersController(project, dataManager.getJobClustersModel(), driver, false)),
    Pair(DbMessagesBundle.message("clusters.tab.pools"),
         PoolsController(project, dataManager))
  )

  /**
   * Placed after tabsControllers so the list is already built when init() runs.
   */
  init {
    init()
  }
}
