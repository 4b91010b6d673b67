/*
 * Supplies a details table of virtual-machine instances for the selected cluster, with column
 * visibility taken from the shared tool-window settings and the column filter turned off.
 */
package com.jetbrains.bigdatatools.dataproc.toolwindow.controllers

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.monitoring.data.model.ObjectDataModel
import com.jetbrains.bigdatatools.common.monitoring.toolwindow.DetailsTableMonitoringController
import com.jetbrains.bigdatatools.common.settings.ColumnVisibilitySettings
import com.jetbrains.bigdatatools.dataproc.data.DataprocDataManager
import com.jetbrains.bigdatatools.dataproc.model.DataprocVmInstanceInfo
import com.jetbrains.bigdatatools.dataproc.settings.DataprocToolWindowSettings
import kotlin.reflect.KProperty1

class DataprocClusterVmInstancesController(val project: Project, private val dataManager: DataprocDataManager) : DetailsTableMonitoringController<DataprocVmInstanceInfo>() {
  override fun showColumnFilter(): Boolean = false

  override fun getColumnSettings(): ColumnVisibilitySettings = DataprocToolWindowSettings.getInstance().vmInstanceColumnsSettings

  override fun getRenderableColumns(): List<KProperty1<DataprocVmInstanceInfo, *>> = DataprocVmInstanceInfo.renderableColumns

  /**
   * The model depends on the current selection: with no selected id this returns null, otherwise
   * the data manager gives the VM-instance model for that id.
   */
  override fun getDataModel(): ObjectDataModel<DataprocVmInstanceInfo>? = selectedId?.let { dataManager.getClusterVmInstancesDataModel(it) }

  /**
   * This runs after the constructor has assigned dataManager, so base setup that calls these
   * overrides can already reach it.
   */
  init {
    init()
  }
}
