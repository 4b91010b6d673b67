/*
 * Builds a two-tab details view for the selected cluster, with the VM instances controller and the
 * web interfaces controller sharing one data manager.
 */
package com.jetbrains.bigdatatools.dataproc.toolwindow.controllers

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.monitoring.toolwindow.TabbedDetailsMonitoringController
import com.jetbrains.bigdatatools.dataproc.data.DataprocDataManager
import com.jetbrains.bigdatatools.dataproc.util.DataprocMessagesBundle
import com.jetbrains.bigdatatools.monitoring.toolwindow.DetailsMonitoringController

/**
 * The pages of the selected cluster: its VM instances and web interfaces.
 */
class DataprocClusterTabsController(dataManager: DataprocDataManager, project: Project) : TabbedDetailsMonitoringController(project) {
  /**
   * Tabs follow list order: VM instances first, then web interfaces.
   */
  override val tabsControllers: List<Pair<String, DetailsMonitoringController>> = listOf(
    DataprocMessagesBundle.message("tab.vm.instances") to DataprocClusterVmInstancesController(project, dataManager),
    DataprocMessagesBundle.message("tab.web.interfaces") to DataprocWebInterfacesController(project, dataManager))

  init {
    // Runs after tabsControllers is assigned, because property initialisers and init blocks run in
    // declaration order.
    init()
  }
}
