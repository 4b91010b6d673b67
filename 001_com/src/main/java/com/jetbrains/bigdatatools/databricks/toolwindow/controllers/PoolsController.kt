/*
 * Drives the Databricks instance pools table. Rows come from the data manager's pools presentable
 * model, and column visibility comes from the tool window settings, with the column filter hidden.
 * Create and edit open PoolSettingsDialog in NEW or EDIT mode and send the dialog's form value to
 * the data manager. Delete asks for a yes/no confirmation and then removes the pool by its id.
 */
package com.jetbrains.bigdatatools.databricks.toolwindow.controllers

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.jetbrains.bigdatatools.common.monitoring.data.model.ObjectDataModel
import com.jetbrains.bigdatatools.common.monitoring.toolwindow.AbstractTableController
import com.jetbrains.bigdatatools.common.settings.ColumnVisibilitySettings
import com.jetbrains.bigdatatools.common.ui.SimpleDumbAwareAction
import com.jetbrains.bigdatatools.databricks.data.DatabricksDataManager
import com.jetbrains.bigdatatools.databricks.model.PoolInfo
import com.jetbrains.bigdatatools.databricks.model.PoolsInfoPresentable
import com.jetbrains.bigdatatools.databricks.toolwindow.config.DatabricksToolWindowSettings
import com.jetbrains.bigdatatools.databricks.ui.dialog.cluster.PoolDialogType
import com.jetbrains.bigdatatools.databricks.ui.dialog.cluster.PoolSettingsDialog
import com.jetbrains.bigdatatools.databricks.util.DbMessagesBundle
import kotlin.reflect.KProperty1

class PoolsController(internal val project: Project, internal val dataManager: DatabricksDataManager) : AbstractTableController<PoolsInfoPresentable>() {
  override fun getColumnSettings(): ColumnVisibilitySettings = DatabricksToolWindowSettings.getInstance().getPoolsColumnSettings()

  override fun getRenderableColumns(): List<KProperty1<PoolsInfoPresentable, *>> = PoolsInfoPresentable.renderableColumns

  override fun showColumnFilter() = false

  override fun getDataModel(): ObjectDataModel<PoolsInfoPresentable> = dataManager.poolsPresentableModel

  private val createAction = SimpleDumbAwareAction(DbMessagesBundle.message("pools.action.create"),
                                                   AllIcons.General.Add) {
    // The default node type is the first known cluster node type; if that list is empty, the id
    // falls back to an empty string.
    val nodeTypeId = dataManager.clusterNodeTypes.firstOrNull()?.nodeTypeId ?: ""
    // The starting values are a placeholder name and idle instances auto-terminated after 60
    // minutes, all editable in the dialog.
    val newPool = PoolInfo(
      instancePoolName = "New Pool",
      nodeTypeId = nodeTypeId,
      idleInstanceAutoterminationMinutes = 60
    )

    val dialog = PoolSettingsDialog(project, dataManager, newPool,
                                    PoolDialogType.NEW)
    // Cancelling leaves the data manager untouched.
    if (!dialog.showAndGet())
      return@SimpleDumbAwareAction

    // The form value, not newPool, is created, so every edit made in the dialog is applied.
    val poolToCreate = dialog.formValue
    dataManager.createPool(poolToCreate)
  }

  private val editAction = SimpleDumbAwareAction(DbMessagesBundle.message("pools.action.edit"),
                                                 AllIcons.Actions.Edit) {
    // Without a selected row the action does nothing.
    val poolId = selectedItem?.id ?: return@SimpleDumbAwareAction

    // The full pool is fetched by id to seed the dialog; if the manager returns null for that id,
    // the action ends.
    val pool = dataManager.getPool(poolId) ?: return@SimpleDumbAwareAction
    val dialog = PoolSettingsDialog(project, dataManager, pool,
                                    PoolDialogType.EDIT)
    if (!dialog.showAndGet())
      return@SimpleDumbAwareAction

    val resInfo = dialog.formValue
    // editPool receives only the form value; poolId is not passed separately.
    dataManager.editPool(resInfo)
  }


  private val deleteAction = SimpleDumbAwareAction(DbMessagesBundle.message("pool.action.delete"),
                                                   AllIcons.General.Remove) {
    val pool = selectedItem ?: return@SimpleDumbAwareAction

    // The prompt names the pool. Any answer other than YES cancels the delete.
    val res = Messages.showYesNoDialog(project,
                                       DbMessagesBundle.message("dialog.pool.delete.message",
                                                                pool.name),
                                       DbMessagesBundle.message("dialog.pool.delete.title"),
                                       Messages.getQuestionIcon())

    if (res != Messages.YES)
      return@SimpleDumbAwareAction

    // Deletion is by id only.
    dataManager.deletePool(pool.id)
  }

  /**
   * This block runs after the three action fields are initialized, because Kotlin initializes
   * members in textual order.
   */
  init {
    init()
  }

  /**
   * Toolbar order is edit, separator, create, delete.
   */
  override fun getAdditionalActions(): List<AnAction> = listOf(editAction, Separator.create(), createAction, deleteAction)
}
