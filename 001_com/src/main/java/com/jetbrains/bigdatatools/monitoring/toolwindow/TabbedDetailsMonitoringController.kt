/*
 * Tab container whose tabs are all details controllers. Setting an id forwards it to every tab in
 * list order, so all tabs show the same item.
 */
package com.jetbrains.bigdatatools.monitoring.toolwindow

import com.intellij.openapi.project.Project

abstract class TabbedDetailsMonitoringController(project: Project) :
  TabbedMonitoringController(project), DetailsMonitoringController {
  abstract override val tabsControllers: List<Pair<String, DetailsMonitoringController>>

  override fun setDetailsId(id: String) {
    tabsControllers.forEach {
      it.second.setDetailsId(id)
    }
  }
}
