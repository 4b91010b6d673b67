/*
 * Supplies the details table of Dataproc web interfaces in the tool window. The base
 * DetailsTableMonitoringController handles the rendering. This class plugs in the column list, the
 * saved column visibility settings and a data model that DataprocDataManager returns for the
 * currently selected id.
 */
package com.jetbrains.bigdatatools.dataproc.toolwindow.controllers

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.monitoring.data.model.ObjectDataModel
import com.jetbrains.bigdatatools.common.monitoring.toolwindow.DetailsTableMonitoringController
import com.jetbrains.bigdatatools.common.settings.ColumnVisibilitySettings
import com.jetbrains.bigdatatools.dataproc.data.DataprocDataManager
import com.jetbrains.bigdatatools.dataproc.model.DataprocWebInterfaceInfo
import com.jetbrains.bigdatatools.dataproc.settings.DataprocToolWindowSettings
import kotlin.reflect.KProperty1

class DataprocWebInterfacesController(val project: Project,
                                      private val dataManager: DataprocDataManager) : DetailsTableMonitoringController<DataprocWebInterfaceInfo>() {

  /**
   * Runs the base class init() during construction, after the constructor properties have been
   * assigned.
   */
  init {
    init()
  }

  override fun showColumnFilter() = false

  override fun getColumnSettings(): ColumnVisibilitySettings {
    return DataprocToolWindowSettings.getInstance().getWebIntefracesColumnsSettings()
  }

  override fun getRenderableColumns(): List<KProperty1<DataprocWebInterfaceInfo, *>> =
    DataprocWebInterfaceInfo.getRenderableColumns()

  /**
   * With no selected id there is nothing to show, so null is returned without asking the data
   * manager.
   */
  override fun getDataModel(): ObjectDataModel<DataprocWebInterfaceInfo>? =
    selectedId?.let { dataManager.geWebInterfacesDataModel(it) }
}
