/*
 * Shows the selected cluster's fields in groups, taking the group model for each cluster id from
 * the data manager. Its toolbar has one open-URL action whose path suffix is built from the
 * current cluster id.
 */
package org.com.jetbrains.bigdatatools.aws.emr.toolwindow.controllers

import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.monitoring.actions.OpenUrlAction
import com.jetbrains.bigdatatools.common.monitoring.toolwindow.AbstractGroupFieldsModelsController
import com.jetbrains.bigdatatools.common.monitoring.toolwindow.FieldsGroupModel
import com.jetbrains.bigdatatools.common.util.ToolbarUtils
import org.com.jetbrains.bigdatatools.aws.emr.data.EmrDataManager
import org.com.jetbrains.bigdatatools.aws.emr.model.EmrClusterDetails
import org.com.jetbrains.bigdatatools.aws.emr.toolwindow.EmrToolWindowSettings

/**
 * The summary, configuration and network of the selected cluster.
 */
class EmrClusterDetailsController(project: Project, override val dataManager: EmrDataManager)
  : AbstractGroupFieldsModelsController(project, dataManager.connectionData.innerId) {
  override val toolWindowSettings = EmrToolWindowSettings.getInstance()

  /**
   * dataManager and toolWindowSettings are assigned before this block, so both are set when the
   * base init() runs.
   */
  init {
    init()
  }

  override fun getFieldsGroupModel(id: String): FieldsGroupModel<EmrClusterDetails> = dataManager.getClusterDetailsModel(id)

  /**
   * The lambda turns the current id into a suffix: a cluster id abc gives ":abc", and a missing id
   * gives null.
   */
  override fun createToolbar(project: Project): ActionToolbar =
    ToolbarUtils.createActionToolbar("BDTEmrClusterDetails", DefaultActionGroup(OpenUrlAction(dataManager) { id?.let { ":$it" } }), false)
}
