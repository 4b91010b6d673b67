/*
 * Hosts child controllers as named tabs in one borderless tab panel and exposes that panel as its
 * component. Subclasses must call init before anything reads component, because the lateinit tab
 * panel is only created there.
 */
package com.jetbrains.bigdatatools.common.monitoring.toolwindow

import com.intellij.execution.ui.layout.impl.JBRunnerTabs
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.ui.tabs.TabInfo
import com.jetbrains.bigdatatools.common.ui.JBRunnerTabsBorderless
import com.jetbrains.bigdatatools.monitoring.toolwindow.ComponentController
import org.jetbrains.annotations.Nls
import javax.swing.JComponent
import kotlin.Pair

abstract class TabbedMonitoringController(val project: Project) : ComponentController {
  private lateinit var tabs: JBRunnerTabs

  protected abstract val tabsControllers: List<Pair<@Nls String, ComponentController>>

  protected fun init() {
    tabs = JBRunnerTabsBorderless(project, this)
    tabsControllers.forEach { (tabName, controller) ->
      Disposer.register(this, controller)
      val tabInfo = TabInfo(controller.component)
      tabInfo.text = tabName
      tabs.addTab(tabInfo)
    }
  }

  override val component: JComponent
    get() = tabs.component

  override fun dispose() = Unit
}
