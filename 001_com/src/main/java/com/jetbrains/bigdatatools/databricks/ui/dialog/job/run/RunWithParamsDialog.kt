/*
 * Modal dialog for editing a job's run parameters before starting a run, preloaded from
 * defaultRunParameters. Four parameter editors share one MigPanel, and only the one matching the
 * task type is shown. On close, value merges the editors' contents back into a copy of the
 * defaults. Construction order matters: the title is set, then init() builds the content through
 * createCenterPanel, and only then is visibility applied.
 */
package com.jetbrains.bigdatatools.databricks.ui.dialog.job.run

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.jetbrains.bigdatatools.common.ui.MigPanel
import com.jetbrains.bigdatatools.databricks.model.JobTaskType
import com.jetbrains.bigdatatools.databricks.model.RunParameters
import com.jetbrains.bigdatatools.databricks.ui.common.UiComponent
import com.jetbrains.bigdatatools.databricks.ui.dialog.job.common.components.NoteParamsComponent
import com.jetbrains.bigdatatools.databricks.ui.dialog.job.common.components.RawParamsComponent
import com.jetbrains.bigdatatools.databricks.util.DbMessagesBundle
import java.awt.Color
import javax.swing.JComponent
import javax.swing.JLabel

class RunWithParamsDialog(project: Project, private val type: JobTaskType, private val defaultRunParameters: RunParameters) :
  DialogWrapper(project, true, IdeModalityType.PROJECT) {

  /**
   * Shared layout that every parameter component receives in its constructor, returned from
   * createCenterPanel as the dialog content.
   */
  private val panel = MigPanel()

  private val noteParams = NoteParamsComponent(panel, DbMessagesBundle.message("job.run.params.dialog.params.note"),
                                               defaultRunParameters.notebookParams)
  private val jarParams = RawParamsComponent(panel, DbMessagesBundle.message("job.run.params.dialog.params.jar"), defaultRunParameters.jarParams)
  private val pythonParams = RawParamsComponent(panel, DbMessagesBundle.message("job.run.params.dialog.params.py"),
                                                defaultRunParameters.pythonParams)
  private val sparkParams = RawParamsComponent(panel, DbMessagesBundle.message("job.run.params.dialog.params.spark"),
                                               defaultRunParameters.sparkSubmitParams)

  /**
   * Includes all four editors so updateVisibility can hide every one of them before showing the
   * single match.
   */
  val components: List<UiComponent> = listOf(noteParams, jarParams, pythonParams, sparkParams)

  init {
    title = DbMessagesBundle.message("job.runs.action.run.job.with.params.dialog.title")
    // DialogWrapper.init() calls createCenterPanel, so the panel is built before updateVisibility
    // runs below.
    init()
    updateVisibility()
  }

  override fun createCenterPanel(): JComponent {
    val comment = JLabel(DbMessagesBundle.message("job.runs.action.run.job.with.params.dialog.desc")).apply {
      foreground = Color.GRAY
    }
    // Puts the grey description label first, above whatever the component accesses below add.
    panel.row(comment)
    // The results are discarded, so these four reads matter only for the side effects of each
    // component getter.
    noteParams.component
    jarParams.component
    pythonParams.component
    sparkParams.component
    return panel
  }


  /**
   * Starts from a copy of defaultRunParameters, so fields other than these four stay as they were.
   * All four parameter fields come from their editors, including the hidden ones.
   */
  val value: RunParameters
    get() {
      return defaultRunParameters.copy(jarParams = jarParams.value,
                                       notebookParams = noteParams.value,
                                       sparkSubmitParams = sparkParams.value,
                                       pythonParams = pythonParams.value)
    }

  private fun updateVisibility() {
    // Hide all of them first so that at most one is visible afterwards. For example, SPARK_SUBMIT
    // leaves only sparkParams showing, and any type not listed leaves just the description label.
    components.forEach { it.setIsVisible(false) }
    when (type) {
      JobTaskType.NOTEBOOK -> {
        noteParams.setIsVisible(true)
      }
      JobTaskType.SPARK_SUBMIT -> {
        sparkParams.setIsVisible(true)
      }
      JobTaskType.JAR -> {
        jarParams.setIsVisible(true)
      }
      JobTaskType.PYTHON -> {
        pythonParams.setIsVisible(true)
      }
      else -> {}
    }
  }

}
