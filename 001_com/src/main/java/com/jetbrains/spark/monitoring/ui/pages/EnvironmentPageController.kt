/*
 * Shows the environment groups of one application inside a component owned by a private groups
 * controller. The page forwards each non-null detailsId to that controller and hands out its
 * component as its own. The controller loads its field groups from the connection's
 * SparkDataManager and adds a one-button toolbar.
 */
package com.jetbrains.spark.monitoring.ui.pages

import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.common.connection.updater.IntervalUpdateSettings
import com.jetbrains.bigdatatools.common.monitoring.actions.OpenUrlAction
import com.jetbrains.bigdatatools.common.monitoring.toolwindow.AbstractGroupFieldsModelsController
import com.jetbrains.bigdatatools.common.monitoring.toolwindow.FieldsGroupModel
import com.jetbrains.bigdatatools.common.util.ToolbarUtils
import com.jetbrains.bigdatatools.monitoring.toolwindow.ComponentController
import com.jetbrains.spark.monitoring.models.EnvironmentDataId
import com.jetbrains.spark.monitoring.models.SparkDataManager
import com.jetbrains.spark.monitoring.settings.BasicTableViewSettings
import javax.swing.JComponent

/**
 * The environment of the selected application: the runtime and the property lists, one titled list each.
 */
class EnvironmentPageController(project: Project, connectionId: String) : ComponentController {
  /**
   * Registered as a child disposable of this page, so disposing the page disposes the groups
   * controller; that is why dispose() below can stay empty.
   */
  private val groupsController = EnvironmentGroupsController(project, connectionId).also { Disposer.register(this, it) }

  /**
   * Unlike the table pages, there is no equality check, so setting the same id again forwards it
   * again.
   */
  var detailsId: String? = null
    set(value) {
      field = value
      // A null id is stored but not forwarded, so the groups keep showing the last non-null id.
      value?.let { groupsController.setDetailsId(it) }
    }

  override val component: JComponent
    get() = groupsController.component

  override fun dispose() {}

  private class EnvironmentGroupsController(project: Project, connectionId: String)
    : AbstractGroupFieldsModelsController(project, connectionId) {
    /**
     * Throws IllegalStateException while constructing the page if no data manager exists for this
     * connection and project.
     */
    override val dataManager: SparkDataManager = SparkDataManager.getInstance(connectionId, project) ?: error("Data Manager is not initialized")

    override val toolWindowSettings: IntervalUpdateSettings = BasicTableViewSettings.getInstance()

    /**
     * Placed after dataManager and toolWindowSettings because Kotlin runs initializers in
     * declaration order, so any override that init() reaches sees both assigned.
     */
    init {
      init()
    }

    /**
     * Wraps the raw string id in EnvironmentDataId on every call.
     */
    override fun getFieldsGroupModel(id: String): FieldsGroupModel<*> = dataManager.getEnvironmentModel(EnvironmentDataId(id))

    override fun createToolbar(project: Project): ActionToolbar =
      ToolbarUtils.createActionToolbar("BDTSparkEnvironment", DefaultActionGroup(OpenUrlAction(dataManager) {
        // The lambda gives OpenUrlAction "/environment/" while id is non-null, and null otherwise.
        id?.let { "/environment/" }
      }), false)
  }
}
