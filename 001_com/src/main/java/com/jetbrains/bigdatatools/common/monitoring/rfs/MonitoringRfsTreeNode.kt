package com.jetbrains.bigdatatools.common.monitoring.rfs

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.tree.node.DriverFileRfsTreeNode

/**
 * A node of a monitoring connection in the main tool window: a double click shows the connection in its monitoring
 * tool window.
 */
open class MonitoringRfsTreeNode(project: Project, rfsPath: RfsPath, override val driver: MonitoringDriver)
  : DriverFileRfsTreeNode(project, rfsPath, driver) {
  protected val focusId: String
    get() = driver.connectionData.innerId

  override fun isAlwaysLeaf(): Boolean = true

  override fun onDoubleClick(): Boolean {
    val project = project ?: return true
    driver.getController(project)?.focusOn(focusId)
    return true
  }
}
