/*
 * Builds the page of one Flink connection as four tabs, each with its own controller over the same
 * FlinkDataManager.
 */
package com.jetbrains.bigdatatools.flink.toolwindow.controllers

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.monitoring.toolwindow.TabbedMonitoringController
import com.jetbrains.bigdatatools.flink.data.FlinkDataManager
import com.jetbrains.bigdatatools.flink.toolwindow.controllers.jars.FlinkJarsController
import com.jetbrains.bigdatatools.flink.toolwindow.controllers.jobmanager.FlinkJobMangerStdOutController
import com.jetbrains.bigdatatools.flink.toolwindow.controllers.jobs.FlinkJobsController
import com.jetbrains.bigdatatools.flink.toolwindow.controllers.taskmanager.FlinkTaskManagersController
import com.jetbrains.bigdatatools.flink.util.FlinkMessagesBundle
import com.jetbrains.bigdatatools.monitoring.toolwindow.ComponentController

/**
 * The tab of one Flink connection: its jobs, task managers, job manager and jars.
 */
class FlinkConnectionPageController(project: Project, dataManager: FlinkDataManager) : TabbedMonitoringController(project) {
  /**
   * Declared before the init block below, so the list is already filled when init() runs; Kotlin
   * runs property initializers and init blocks in declaration order.
   */
  override val tabsControllers: List<Pair<String, ComponentController>> = listOf(
    FlinkMessagesBundle.message("tab.jobs") to FlinkJobsController(project, dataManager),
    FlinkMessagesBundle.message("tab.task.managers") to FlinkTaskManagersController(project, dataManager),
    FlinkMessagesBundle.message("tab.job.manager") to FlinkJobMangerStdOutController(project, dataManager),
    FlinkMessagesBundle.message("tab.jars") to FlinkJarsController(project, dataManager))

  init {
    // Called here, after tabsControllers is set. If it ran from the base constructor, the
    // overridden list would still be null.
    init()
  }
}
