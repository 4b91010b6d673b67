/*
 * Creates the Big Data Tools tool window: setup of its content goes to the project's controller,
 * and initialization sets the stripe title and starts the update check.
 */
package com.jetbrains.bigdatatools.rfs.projectview.toolwindow

import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowFactory
import com.jetbrains.bigdatatools.common.rfs.projectview.toolwindow.BigDataToolWindowController
import com.jetbrains.bigdatatools.updater.BDTUpdateComponent

class BigDataToolWindowFactory : ToolWindowFactory, DumbAware {

  override fun createToolWindowContent(project: Project, toolWindow: ToolWindow) {
    // If the controller lookup returns null, the tool window is left without content.
    BigDataToolWindowController.getInstance(project)?.setUp(toolWindow)
  }

  override fun init(toolWindow: ToolWindow) {
    toolWindow.stripeTitle = "Big Data Tools"
    // This runs on every tool window initialization, not only when its content is first created.
    BDTUpdateComponent.checkForUpdates()
  }
}
