/*
 * Holds a borderless runner tab container and exposes its Swing component for placement in a tool
 * window; the controller itself is passed to the tabs as their Disposable.
 */
package com.jetbrains.bigdatatools.databricks.toolwindow.controllers

import com.intellij.execution.ui.layout.impl.JBRunnerTabs
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.databricks.data.DatabricksDataManager
import com.jetbrains.bigdatatools.common.ui.JBRunnerTabsBorderless
import javax.swing.JComponent

class ClusterDetailsController(project: Project, dataManager: DatabricksDataManager) : Disposable {
  private val tabs: JBRunnerTabs = JBRunnerTabsBorderless(project, this)

  fun setClusterId(clusterId: String) {

  }

  fun getComponent(): JComponent {
    return tabs.component
  }

  override fun dispose() {

  }
}
