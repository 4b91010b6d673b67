/*
 * Tabbed controller whose tabs are all details controllers, so a details id set on it is forwarded
 * to every tab in list order.
 */
package com.jetbrains.bigdatatools.common.monitoring.toolwindow

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.monitoring.toolwindow.DetailsMonitoringController
import org.jetbrains.annotations.Nls
import kotlin.Pair

abstract class TabbedDetailsMonitoringController(project: Project) : TabbedMonitoringController(project),
                                                                    DetailsMonitoringController {
  protected abstract override val tabsControllers: List<Pair<@Nls String, DetailsMonitoringController>>

  override fun setDetailsId(id: String) {
    tabsControllers.forEach { (_, controller) -> controller.setDetailsId(id) }
  }
}
