/*
 * Shows several child controllers as titled tabs inside one borderless runner-tabs widget.
 * Subclasses supply tabsControllers and then call init. Reading component before init throws,
 * because the tabs field is still unset.
 */
package com.jetbrains.bigdatatools.monitoring.toolwindow

import com.intellij.execution.ui.layout.impl.JBRunnerTabs
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.IdeFocusManager
import com.intellij.ui.tabs.TabInfo
import com.jetbrains.bigdatatools.ui.JBRunnerTabsBorderless
import javax.swing.JComponent

abstract class TabbedMonitoringController(val project: Project) : ComponentController {
  private lateinit var tabs: JBRunnerTabs

  protected abstract val tabsControllers: List<Pair<String, ComponentController>>

  protected fun init() {
    tabs = JBRunnerTabsBorderless(project, ActionManager.getInstance(), IdeFocusManager.getInstance(project), this)
    // Each child becomes a disposable of this controller, so disposing the container disposes
    // every tab. Tabs appear in list order, and each is titled by the first element of its pair.
    tabsControllers.forEach {
      Disposer.register(this, it.second)
      tabs.addTab(TabInfo(it.second.component).apply {
        text = it.first
      })
    }
  }

  override val component: JComponent
    get() = tabs.component

  override fun dispose() {

  }
}
