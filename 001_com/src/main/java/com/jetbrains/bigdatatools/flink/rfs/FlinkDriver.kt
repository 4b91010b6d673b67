/*
 * Ties one Flink connection to its FlinkDataManager and to the Flink tool window controller. The
 * data manager is built together with the driver and registered under it with Disposer, so
 * disposing the driver disposes the data manager too.
 */
package com.jetbrains.bigdatatools.flink.rfs

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.common.monitoring.rfs.MonitoringDriver
import com.jetbrains.bigdatatools.flink.data.FlinkDataManager
import com.jetbrains.bigdatatools.flink.toolwindow.FlinkMonitoringToolWindowController
import icons.BigdatatoolsFlinkIcons
import javax.swing.Icon

class FlinkDriver(override val connectionData: FlinkConnectionData, project: Project?) : MonitoringDriver(project) {
  override val dataManager = FlinkDataManager(connectionData, project)

  init {
    Disposer.register(this, dataManager)
  }

  override val icon: Icon = BigdatatoolsFlinkIcons.Flink

  override fun getController(project: Project) = FlinkMonitoringToolWindowController.getInstance(project)

  override fun dispose() {
  }
}
