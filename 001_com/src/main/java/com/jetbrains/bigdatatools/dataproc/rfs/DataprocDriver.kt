/*
 * Binds a Dataproc connection's settings to a data manager that lives exactly as long as this
 * driver, and sends the driver's tree entries to the project's Dataproc tool window controller.
 */
package com.jetbrains.bigdatatools.dataproc.rfs

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.common.monitoring.rfs.MonitoringDriver
import com.jetbrains.bigdatatools.dataproc.data.DataprocDataManager
import com.jetbrains.bigdatatools.dataproc.settings.DataprocConnectionData
import com.jetbrains.bigdatatools.dataproc.toolwindow.DataprocToolWindowController
import icons.DataprocIcons
import javax.swing.Icon

/**
 * A Dataproc connection in the tree; its clusters open in the Dataproc tool window.
 */
class DataprocDriver(override val connectionData: DataprocConnectionData, project: Project?) : MonitoringDriver(project) {
  override val dataManager = DataprocDataManager(connectionData, project)

  init {
    // Disposing the driver now also disposes the data manager, so the empty dispose below has
    // nothing of its own to release.
    Disposer.register(this, dataManager)
  }

  override val icon: Icon = DataprocIcons.Dataproc

  override fun getController(project: Project) = DataprocToolWindowController.getInstance(project)

  override fun dispose() {
  }
}
