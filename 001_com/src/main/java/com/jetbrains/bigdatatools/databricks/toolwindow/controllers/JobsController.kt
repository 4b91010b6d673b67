/*
 * Drives the Databricks jobs table in the tool window. Rows come from the data manager's jobs
 * presentable model, and indexToDetailId turns a table row into the job id that keys the
 * JobRunsController details pane. Create, edit and delete actions collect input through
 * JobConfigurationDialog or a yes/no confirmation, then hand the result to the data manager, which
 * performs the change. Column visibility is read from the tool window settings, and the column
 * filter and selection saving are switched off. init() runs only after every field, including the
 * three actions, has been assigned.
 */
package com.jetbrains.bigdatatools.databricks.toolwindow.controllers

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.jetbrains.bigdatatools.common.monitoring.data.model.ObjectDataModel
import com.jetbrains.bigdatatools.monitoring.toolwindow.DetailsMonitoringController
import com.jetbrains.bigdatatools.common.monitoring.toolwindow.TableWithDetailsMonitoringController
import com.jetbrains.bigdatatools.common.settings.ColumnVisibilitySettings
import com.jetbrains.bigdatatools.common.ui.SimpleDumbAwareAction
import com.jetbrains.bigdatatools.databricks.model.JobInfoPresentable
import com.jetbrains.bigdatatools.databricks.model.JobSettings
import com.jetbrains.bigdatatools.databricks.model.NewJobCluster
import com.jetbrains.bigdatatools.databricks.rfs.DatabricksDriver
import com.jetbrains.bigdatatools.databricks.toolwindow.config.DatabricksToolWindowSettings
import com.jetbrains.bigdatatools.databricks.ui.dialog.job.configuration.JobConfigurationDialog
import com.jetbrains.bigdatatools.databricks.util.DbMessagesBundle
import kotlin.reflect.KProperty1

class JobsController(val project: Project, internal val driver: DatabricksDriver) :
  TableWithDetailsMonitoringController<JobInfoPresentable>() {

  /**
   * This is the driver's single data manager; the table, the details controller and all three
   * actions read and write jobs through it.
   */
  internal val dataManager = driver.dataManager

  override fun getColumnSettings(): ColumnVisibilitySettings = DatabricksToolWindowSettings.getInstance().getJobsColumnSettings()

  override fun getRenderableColumns(): List<KProperty1<JobInfoPresentable, *>> = JobInfoPresentable.renderableColumns

  override fun showColumnFilter() = false

  /**
   * Does nothing, so no selected job is stored.
   */
  override fun saveSelectedItem(): Unit = Unit

  override fun getDataModel(): ObjectDataModel<JobInfoPresentable> = dataManager.jobsPresentableModel

  /**
   * A row with no info at that index yields an empty id rather than null.
   */
  override fun indexToDetailId(modelIndex: Int) = dataTable.tableModel.getInfoAt(modelIndex)?.jobId ?: ""

  /**
   * Built over the same data manager as the table.
   */
  override val detailsController: DetailsMonitoringController = JobRunsController(project, dataManager)


  private val createJobAction = SimpleDumbAwareAction(DbMessagesBundle.message("job.action.create"),
                                                      AllIcons.General.Add) {

    // A new job starts from default JobSettings with a default NewJobCluster attached, which the
    // dialog then edits.
    val dialog = JobConfigurationDialog(project, driver, JobSettings(newCluster = NewJobCluster()))
    // Cancelling or closing the dialog returns false, so nothing reaches the data manager.
    if (!dialog.showAndGet())
      return@SimpleDumbAwareAction

    val jobSettings = dialog.value
    dataManager.createJob(jobSettings)
  }

  private val editJobAction = object : DumbAwareAction(
    DbMessagesBundle.message("job.action.edit"), null,
    AllIcons.Actions.Edit) {
    override fun actionPerformed(e: AnActionEvent) {
      // With no selected row the action does nothing.
      val jobPresentable = selectedItem ?: return

      // The full job is looked up by the row's id to seed the dialog with its settings; if the
      // manager returns null, the edit is dropped silently.
      val job = dataManager.getJob(jobPresentable.jobId) ?: return
      val dialog = JobConfigurationDialog(project, driver, job.settings)
      if (!dialog.showAndGet())
        return

      val jobSettings = dialog.value
      // The dialog's settings are applied to the id of the row that was selected when the action
      // started.
      dataManager.editJob(jobPresentable.jobId, jobSettings)
    }

    override fun update(e: AnActionEvent) {
      // Enabled only while a row is selected; actionPerformed still rechecks, because selection
      // can change between update and click.
      e.presentation.isEnabled = selectedItem != null
    }

    // update therefore runs on a background thread and reads selectedItem there.
    override fun getActionUpdateThread() = ActionUpdateThread.BGT
  }

  /**
   * Toolbar order is edit, separator, create, delete. deleteJobAction is declared below but is
   * assigned before the init block runs.
   */
  override fun getAdditionalActions(): List<AnAction> = listOf(editJobAction, Separator.create(), createJobAction, deleteJobAction)

  private val deleteJobAction = object : DumbAwareAction(
    DbMessagesBundle.message("job.action.delete"), null,
    AllIcons.General.Remove) {
    override fun actionPerformed(e: AnActionEvent) {
      val job = selectedItem ?: return

      // The prompt names the job. Any answer other than YES, including closing the dialog, cancels
      // the delete.
      val res = Messages.showYesNoDialog(project,
                                         DbMessagesBundle.message("dialog.job.delete.message",
                                                                  job.name),
                                         DbMessagesBundle.message("dialog.job.delete.title"),
                                         Messages.getQuestionIcon())

      if (res != Messages.YES)
        return

      // Unlike edit, this passes the presentable row itself rather than only its id.
      dataManager.removeJob(job)
    }

    override fun update(e: AnActionEvent) {
      e.presentation.isEnabled = selectedItem != null
    }

    override fun getActionUpdateThread() = ActionUpdateThread.BGT
  }

  /**
   * Kotlin runs property initializers and init blocks in textual order, so keeping this block last
   * means init() sees the actions and detailsController already assigned.
   */
  init {
    init()
  }
}
