/*
 * Project-modal dialog that collects a job name, a task kind and a concurrency limit, then turns
 * them into a JobSettings built from the defaults held in jobSettings.
 */
package com.jetbrains.bigdatatools.databricks.toolwindow.dialog

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.components.fields.IntegerField
import com.jetbrains.bigdatatools.databricks.model.JobSettings
import com.jetbrains.bigdatatools.databricks.model.NotebookTask
import com.jetbrains.bigdatatools.databricks.model.SparkJarTask
import com.jetbrains.bigdatatools.databricks.model.SparkPythonTask
import com.jetbrains.bigdatatools.databricks.model.SparkSubmitTask
import com.jetbrains.bigdatatools.common.ui.MigPanel
import javax.swing.JComponent
import javax.swing.JTextField

class CreateJobDialog(project: Project) : DialogWrapper(project, true, IdeModalityType.PROJECT) {
  /**
   * Default settings; getValue copies from these, and the concurrency field is seeded from them.
   */
  val jobSettings = JobSettings()
  private val nameField = JTextField("")
  /**
   * Offers every JobTaskType in declaration order.
   */
  private val jobTypeField = ComboBox<JobTaskType>(JobTaskType.values())
  private val maxConcurrentRuns = IntegerField().apply {
    value = jobSettings.maxConcurrentRuns
  }

  init {
    // DialogWrapper.init() builds the content through createCenterPanel, which works because the
    // property initializers above have already created the fields.
    super.init()
    title = "Create Job"
  }

  override fun createCenterPanel(): JComponent {
    return MigPanel().apply {
      row("Job Name", nameField)
      row("Task", jobTypeField)
      row("Maximum Concurrent Runs", maxConcurrentRuns)
    }
  }

  fun getValue(): JobSettings {
    // copy() leaves jobSettings unchanged, so repeated calls start from the same defaults. The
    // chosen task type gets an empty task of its kind.
    return jobSettings.copy(name = nameField.text,
                            notebookTask = if (jobTypeField.item == JobTaskType.NOTEBOOK) NotebookTask() else null,
                            sparkJarTask = if (jobTypeField.item == JobTaskType.JAR) SparkJarTask() else null,
                            sparkPythonTask = if (jobTypeField.item == JobTaskType.PYTHON) SparkPythonTask() else null,
                            sparkSubmitTask = if (jobTypeField.item == JobTaskType.SPARK_SUBMIT) SparkSubmitTask() else null,
                            maxConcurrentRuns = maxConcurrentRuns.value)
  }
}
