/*
 * Binds one Hadoop connection to its data manager, icon and the project's tool window controller
 * for the monitoring framework.
 */
package com.jetbrains.hadoop.monitoring.rfs

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.common.monitoring.rfs.MonitoringDriver
import com.jetbrains.hadoop.monitoring.data.HadoopDataManager
import com.jetbrains.hadoop.monitoring.settings.HadoopConnectionData
import com.jetbrains.hadoop.monitoring.toolwindow.HadoopToolWindowController
import icons.BigdatatoolsHadoopMonitoringIcons
import javax.swing.Icon

class HadoopMonitoringDriver(override val connectionData: HadoopConnectionData, project: Project?) : MonitoringDriver(project) {
  override val dataManager = HadoopDataManager(connectionData, project)

  init {
    // Registered as a child disposable, so disposing the driver also disposes the data manager.
    Disposer.register(this, dataManager)
  }

  override val icon: Icon = BigdatatoolsHadoopMonitoringIcons.ToolWindowHadoop

  override fun getController(project: Project) = HadoopToolWindowController.getInstance(project)

  override fun dispose() {
  }
}
