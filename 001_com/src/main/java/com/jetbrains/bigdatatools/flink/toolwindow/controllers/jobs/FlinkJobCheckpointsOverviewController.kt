/*
 * Shows a Flink job's checkpoint overview as grouped fields, in a controller keyed by the
 * connection's innerId. The base class asks getFieldsGroupModel for each id's model from
 * FlinkDataManager. The toolbar offers a link to that job's checkpoints page.
 */
package com.jetbrains.bigdatatools.flink.toolwindow.controllers.jobs

import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.monitoring.actions.OpenUrlAction
import com.jetbrains.bigdatatools.common.monitoring.toolwindow.AbstractGroupFieldsModelsController
import com.jetbrains.bigdatatools.common.monitoring.toolwindow.FieldsGroupModel
import com.jetbrains.bigdatatools.common.util.ToolbarUtils
import com.jetbrains.bigdatatools.flink.data.FlinkDataManager
import com.jetbrains.bigdatatools.flink.model.JobCheckpoints
import com.jetbrains.bigdatatools.flink.toolwindow.config.FlinkToolWindowSettings

class FlinkJobCheckpointsOverviewController(project: Project,
                                            override val dataManager: FlinkDataManager
                                            )
  : AbstractGroupFieldsModelsController(project, dataManager.connectionData.innerId) {
  override val toolWindowSettings = FlinkToolWindowSettings.getInstance()

  /**
   * This block sits after toolWindowSettings, so that property is already assigned when init()
   * runs, since Kotlin runs initializers in declaration order.
   */
  init {
    init()
  }

  override fun getFieldsGroupModel(id: String): FieldsGroupModel<JobCheckpoints> = dataManager.getJobCheckpointsOverviewModel(id)

  override fun createToolbar(project: Project): ActionToolbar {
    val actions = DefaultActionGroup().apply {
      // While id is null the lambda returns null instead of a path. For example, the id "abc"
      // gives "/#/job/abc/checkpoints".
      add(OpenUrlAction(dataManager) { id?.let { "/#/job/$it/checkpoints" } })
    }

    return ToolbarUtils.createActionToolbar("BDTFlinkJobOverview", actions, false)
  }
}
