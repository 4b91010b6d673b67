/*
 * Project service that owns a single connections pane and adds its component to a tool window's
 * content manager. The pane is created on the first setUp and registered for disposal with this
 * service. Later calls reuse it.
 */
package com.jetbrains.bigdatatools.common.rfs.projectview.toolwindow

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.ToolWindow
import com.intellij.ui.content.ContentFactory
import com.jetbrains.bigdatatools.rfs.projectview.pane.RfsPane

/**
 * Fills the main tool window ("BigDataToolWindow") with the connections pane.
 */
@Service(Service.Level.PROJECT)
class BigDataToolWindowController(private val project: Project) : Disposable {
  var mainPane: RfsPane? = null
    private set

  fun setUp(toolWindow: ToolWindow) {
    // Only the first call creates the pane and registers it as a child of this service; later
    // calls reuse it.
    val pane = mainPane ?: RfsPane(project).also {
      Disposer.register(this, it)
      mainPane = it
    }
    val content = ContentFactory.getInstance().createContent(pane.component, "", false)
    // The content disposes the pane when it is removed, so either the content or this service can
    // end the pane.
    content.setDisposer(pane)
    toolWindow.contentManager.addContent(content)
  }

  override fun dispose() {
    // Only the reference is dropped here; the pane itself is disposed through its Disposer
    // registration.
    mainPane = null
  }

  companion object {
    fun getInstance(project: Project): BigDataToolWindowController? = project.getService(BigDataToolWindowController::class.java)
  }
}
