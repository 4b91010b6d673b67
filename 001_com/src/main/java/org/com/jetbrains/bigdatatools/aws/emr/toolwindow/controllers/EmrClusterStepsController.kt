/*
 * Shows the steps of the selected cluster in a table, without a column filter, and keeps the
 * visible columns in EmrToolWindowSettings. The table's model is the data manager's steps model
 * for the selected cluster id, and it is null while no cluster is selected.
 */
package org.com.jetbrains.bigdatatools.aws.emr.toolwindow.controllers

import com.jetbrains.bigdatatools.common.monitoring.data.model.ObjectDataModel
import com.jetbrains.bigdatatools.common.monitoring.toolwindow.DetailsTableMonitoringController
import com.jetbrains.bigdatatools.common.settings.ColumnVisibilitySettings
import org.com.jetbrains.bigdatatools.aws.emr.data.EmrDataManager
import org.com.jetbrains.bigdatatools.aws.emr.model.EmrClusterStepInfo
import org.com.jetbrains.bigdatatools.aws.emr.toolwindow.EmrToolWindowSettings
import kotlin.reflect.KProperty1

class EmrClusterStepsController(private val dataManager: EmrDataManager) : DetailsTableMonitoringController<EmrClusterStepInfo>() {
  init {
    // The base init() runs from this constructor once dataManager is assigned.
    init()
  }

  override fun showColumnFilter(): Boolean = false

  override fun getColumnSettings(): ColumnVisibilitySettings = EmrToolWindowSettings.getInstance().stepsColumnSettings

  override fun getRenderableColumns(): List<KProperty1<EmrClusterStepInfo, *>> = EmrClusterStepInfo.renderableColumns

  override fun getDataModel(): ObjectDataModel<EmrClusterStepInfo>? = selectedId?.let { dataManager.getClusterStepsModel(it) }
}
