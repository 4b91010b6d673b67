/*
 * Joins a Spark connection to the monitoring framework by creating a SparkDataManager for it. The
 * manager is registered with Disposer under this driver, so it is disposed together with the
 * driver. The controller is the project's instance.
 */
package com.jetbrains.spark.monitoring.rfs.driver

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.common.monitoring.rfs.MonitoringDriver
import com.jetbrains.spark.monitoring.models.SparkDataManager
import com.jetbrains.spark.monitoring.settings.SparkConnectionData
import com.jetbrains.spark.monitoring.toolwindow.SparkMonitoringToolWindowController
import icons.BigdatatoolsSparkMonitoringIcons
import javax.swing.Icon

class SparkMonitoringDriver(override val connectionData: SparkConnectionData, project: Project?)
  : MonitoringDriver(project) {
  override val dataManager = SparkDataManager(connectionData, project)
  init {
    Disposer.register(this, dataManager)
  }

  override val icon: Icon = BigdatatoolsSparkMonitoringIcons.Spark

  override fun getController(project: Project) = SparkMonitoringToolWindowController.getInstance(project)

  /**
   * Left empty because the data manager is released through the Disposer registration made in
   * init.
   */
  override fun dispose() {
  }
}
