/*
 * Shows a table of runs for the selected job and adds a popup toolbar group for starting that job.
 * Starting a run can use only the job id, or parameters edited in a dialog seeded from the job's
 * defaults. Both paths pass the result to the data manager's runJob. The table's data model,
 * column settings and renderable columns come from the data manager, the tool window settings and
 * JobRunInfoPresentable. The last two columns get a clickable link renderer and a previewable text
 * renderer.
 */
package com.jetbrains.bigdatatools.databricks.toolwindow.controllers

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.ide.BrowserUtil
import com.jetbrains.bigdatatools.common.monitoring.data.model.ObjectDataModel
import com.jetbrains.bigdatatools.common.monitoring.table.DataTable
import com.jetbrains.bigdatatools.common.monitoring.toolwindow.DetailsTableMonitoringController
import com.jetbrains.bigdatatools.common.settings.ColumnVisibilitySettings
import com.jetbrains.bigdatatools.common.table.renderers.LinkRenderer
import com.jetbrains.bigdatatools.common.table.renderers.PreviewableTextRenderer
import com.jetbrains.bigdatatools.databricks.data.DatabricksDataManager
import com.jetbrains.bigdatatools.databricks.model.JobRunInfoPresentable
import com.jetbrains.bigdatatools.databricks.model.RunParameters
import com.jetbrains.bigdatatools.databricks.toolwindow.config.DatabricksToolWindowSettings
import com.jetbrains.bigdatatools.databricks.ui.dialog.job.run.RunWithParamsDialog
import com.jetbrains.bigdatatools.databricks.util.DbMessagesBundle

import kotlin.reflect.KProperty1

class JobRunsController(private val project: Project,
                        private val manager: DatabricksDataManager) : DetailsTableMonitoringController<JobRunInfoPresentable>() {

  override fun customTableInit(table: DataTable<JobRunInfoPresentable>) {
    // Assumes the second-to-last renderable column holds a URL. A click opens the cell's string
    // value in the browser, and a null cell does nothing.
    LinkRenderer.installOnColumn(table, columnModel.getColumn(table.columnCount - 2)).apply {
      onClick = { row, col ->
        table.getValueAt(row, col)?.let {
          BrowserUtil.open(it.toString())
        }
      }
      // Every cell in the link column shows this fixed word instead of the URL itself.
      replacementText = "Open"
    }
    PreviewableTextRenderer.installOnColumn(table, columnModel.getColumn(table.columnCount - 1))
  }

  override fun getAdditionalActions(): List<AnAction> {
    return listOf(runGroup)
  }

  /**
   * Both actions sit under one popup entry with the run icon; isDumbAware returning true keeps the
   * group available during indexing.
   */
  private val runGroup = object: DefaultActionGroup(RunJobAction(), RunJobWithParamsAction()) {
    init {
      isPopup = true
      templatePresentation.text = DbMessagesBundle.message("job.runs.action.run.job.title")
      templatePresentation.icon = AllIcons.Actions.Execute
    }

    override fun isDumbAware(): Boolean = true
  }

  init {
    // Comes after runGroup's declaration, so runGroup is already set if init() asks for the
    // additional actions.
    init()
  }

  inner class RunJobAction : DumbAwareAction(DbMessagesBundle.message("job.runs.action.run.job.now.title"),
                                             DbMessagesBundle.message("job.runs.action.run.job.now.hint"),
                                             AllIcons.Actions.Execute) {
    override fun displayTextInToolbar(): Boolean {
      return false
    }

    override fun actionPerformed(e: AnActionEvent) {
      // selectedId is used as the job id; with no row selected the action does nothing.
      val jobId = selectedId ?: return
      // Sends a request with only job_id set and no other parameters.
      manager.runJob(RunParameters(job_id = jobId))
    }
  }

  inner class RunJobWithParamsAction : DumbAwareAction(DbMessagesBundle.message("job.runs.action.run.job.with.params.title"),
                                                       DbMessagesBundle.message("job.runs.action.run.job.with.params.hint"),
                                                       AllIcons.Actions.Execute) {
    override fun displayTextInToolbar(): Boolean {
      return false
    }

    override fun actionPerformed(e: AnActionEvent) {
      val jobId = selectedId ?: return
      // A job id the manager cannot resolve ends the action quietly.
      val job = manager.getJob(jobId) ?: return

      // The dialog starts from the job's type and default run parameters. A cancelled dialog
      // starts nothing.
      val dialog = RunWithParamsDialog(project, job.settings.type, job.defaultRunParams)
      if (dialog.showAndGet().not())
        return

      val parameters = dialog.value
      manager.runJob(parameters)
    }
  }

  override fun getColumnSettings(): ColumnVisibilitySettings {
    return DatabricksToolWindowSettings.getInstance().getJobRunsColumnSettings()
  }

  override fun getRenderableColumns(): List<KProperty1<JobRunInfoPresentable, *>> {
    return JobRunInfoPresentable.renderableColumns
  }

  override fun getDataModel(): ObjectDataModel<JobRunInfoPresentable>? {
    // The local copy of selectedId is checked for null once and then used. With no selection there
    // is no model, and otherwise the runs model for that job is returned.
    val selectedId = this.selectedId ?: return null
    return manager.getJobRunsModel(selectedId)
  }

  override fun showColumnFilter(): Boolean = false
}
