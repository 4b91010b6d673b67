/*
 * Builds the tabs shown for a selected EMR cluster, each a detail controller that shares one data
 * manager, and hands them to the tabbed base controller.
 */
package org.com.jetbrains.bigdatatools.aws.emr.toolwindow.controllers

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.monitoring.toolwindow.TabbedDetailsMonitoringController
import com.jetbrains.bigdatatools.monitoring.toolwindow.DetailsMonitoringController
import org.com.jetbrains.bigdatatools.aws.emr.data.EmrDataManager
import org.com.jetbrains.bigdatatools.aws.emr.util.EmrMessagesBundle

/**
 * The pages of the selected cluster: details, instances, applications and steps.
 */
class EmrClusterTabsController(project: Project, dataManager: EmrDataManager) : TabbedDetailsMonitoringController(project) {
  /**
   * Held in a public property as well as in the tab list, so the same instance can be reached from
   * outside this controller.
   */
  val applicationsController = EmrClusterApplicationsController(project, dataManager)

  /**
   * List order is tab order. The steps controller is the only one built without the project.
   */
  override val tabsControllers: List<Pair<String, DetailsMonitoringController>> = listOf(
    EmrMessagesBundle.message("tab.details") to EmrClusterDetailsController(project, dataManager),
    EmrMessagesBundle.message("tab.instances") to EmrClusterInstancesController(project, dataManager),
    EmrMessagesBundle.message("tab.applications") to applicationsController,
    EmrMessagesBundle.message("tab.steps") to EmrClusterStepsController(dataManager))

  init {
    // Runs after the property initializers above. A base constructor would still see
    // tabsControllers as null.
    init()
  }
}
