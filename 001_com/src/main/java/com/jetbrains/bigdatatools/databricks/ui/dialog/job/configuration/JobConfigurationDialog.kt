/*
 * Edits a Databricks job's settings in a modal dialog. The constructor seeds every field and
 * sub-component from the given JobSettings, and all sub-components share one MigPanel.
 * createCenterPanel lays the sections out on that panel, and the value getter reads them all back
 * into a new JobSettings. The task-type combo box controls which of the four task components is
 * visible.
 */
package com.jetbrains.bigdatatools.databricks.ui.dialog.job.configuration

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.components.fields.IntegerField
import com.jetbrains.bigdatatools.common.ui.CustomListCellRenderer
import com.jetbrains.bigdatatools.common.ui.MigPanel
import com.jetbrains.bigdatatools.databricks.model.ClusterInfo
import com.jetbrains.bigdatatools.databricks.model.JobSettings
import com.jetbrains.bigdatatools.databricks.model.JobTaskType
import com.jetbrains.bigdatatools.databricks.rfs.DatabricksDriver
import com.jetbrains.bigdatatools.databricks.ui.common.UiComponent
import com.jetbrains.bigdatatools.databricks.ui.dialog.job.configuration.components.ClusterComponent
import com.jetbrains.bigdatatools.databricks.ui.dialog.job.configuration.components.ClusterOrNew
import com.jetbrains.bigdatatools.databricks.ui.dialog.job.configuration.components.EmailNotificationsComponent
import com.jetbrains.bigdatatools.databricks.ui.dialog.job.configuration.components.LibrariesComponent
import com.jetbrains.bigdatatools.databricks.ui.dialog.job.configuration.components.LibraryUtils
import com.jetbrains.bigdatatools.databricks.ui.dialog.job.configuration.components.NoteTaskComponent
import com.jetbrains.bigdatatools.databricks.ui.dialog.job.configuration.components.RetriesComponent
import com.jetbrains.bigdatatools.databricks.ui.dialog.job.configuration.components.SchedulerComponent
import com.jetbrains.bigdatatools.databricks.ui.dialog.job.configuration.components.SparkJarTaskComponent
import com.jetbrains.bigdatatools.databricks.ui.dialog.job.configuration.components.SparkPythonTaskComponent
import com.jetbrains.bigdatatools.databricks.ui.dialog.job.configuration.components.SparkSubmitTaskComponent
import com.jetbrains.bigdatatools.databricks.util.DbMessagesBundle.message
import javax.swing.JComponent
import javax.swing.JTextField

/**
 * The JobSettings passed in is only read, to seed the editors; edits reach the caller only through
 * the value getter.
 */
class JobConfigurationDialog(project: Project, private val driver: DatabricksDriver, private val jobSettings: JobSettings) : DialogWrapper(project, true, IdeModalityType.PROJECT) {
  private val panel = MigPanel()
  private val nameField = JTextField(this.jobSettings.name)
  private val timeoutField = IntegerField().apply { value = this@JobConfigurationDialog.jobSettings.timeoutSeconds }
  private val noteTaskComponent = NoteTaskComponent(project, panel, this.jobSettings.notebookTask, disposable, this.driver.workspaceDriver)
  private val pythonTaskComponent = SparkPythonTaskComponent(panel, this.jobSettings.sparkPythonTask)
  private val jarTaskComponent = SparkJarTaskComponent(panel, this.jobSettings.sparkJarTask)
  private val sparkSubmitTaskComponent = SparkSubmitTaskComponent(panel, this.jobSettings.sparkSubmitTask)
  /**
   * Runs during field initialization, so a job with neither an existing cluster id nor a new
   * cluster makes the constructor throw.
   */
  private val clusterComponent = ClusterComponent(panel, project, this.driver, getDefaultCluster())
  private val librariesComponent = LibrariesComponent(panel, project, this.driver, this.jobSettings.libraries)
  private val schedulerComponent = SchedulerComponent(panel, this.jobSettings.schedule)
  private val notificationsComponent = EmailNotificationsComponent(panel, this.jobSettings.emailNotifications)
  private val retryComponent = RetriesComponent(panel, this.jobSettings.retryPolicy)

  /**
   * Holds all four task components so updateVisibilityOfTask can hide every one before showing the
   * selected one.
   */
  private val taskComponents: List<UiComponent> = listOf(noteTaskComponent, sparkSubmitTaskComponent, jarTaskComponent, pythonTaskComponent)
  private val jobTypeField: ComboBox<JobTaskType> = ComboBox(JobTaskType.values()).apply {
    // Each entry is drawn by its value property rather than its enum name.
    renderer = CustomListCellRenderer {
      it.value
    }
    // The event state is not checked, so a change fires this for the deselected item and then the
    // selected one; the later call decides what stays visible.
    addItemListener { e ->
      val taskType = e.item as JobTaskType
      updateVisibilityOfTask(taskType)
    }
  }
  private val maxConcurrentRunsField: IntegerField = IntegerField().apply { value = this@JobConfigurationDialog.jobSettings.maxConcurrentRuns }


  /**
   * The title is set before init(), and init() calls createCenterPanel, so the combo box still
   * shows its default first item during layout.
   */
  init {
    title = message("dialog.title.job.configuration")
    init()
    // Selecting the saved type fires the item listener only if it differs from the current
    // selection.
    jobTypeField.item = this.jobSettings.type
    // Covers the case where no event fires, for example when the saved type is already the combo's
    // first item.
    updateVisibilityOfTask(this.jobSettings.type)
    repaint()
  }


  override fun createCenterPanel(): JComponent {
    panel.row(message("job.configuration.field.name"), nameField)

    // The returned component is unused; the property is read only for its side effect, in order
    // with the rows added around it.
    clusterComponent.component

    panel.title(MigPanel.createTitlePanel(message("job.configuration.task.title")))
    panel.shortRow(message("job.configuration.task.field.type"), jobTypeField)
    noteTaskComponent.component
    pythonTaskComponent.component
    sparkSubmitTaskComponent.component
    jarTaskComponent.component

    librariesComponent.component
    schedulerComponent.component
    retryComponent.component

    panel.shortRow(message("dialog.job.configuration.timeout.field"), timeoutField)
    panel.shortRow("Max concurrent runs", maxConcurrentRunsField)
    notificationsComponent.component

    // Makes sure only one task editor is visible when the dialog first appears; the constructor
    // then applies the saved type.
    updateVisibilityOfTask(jobTypeField.item)
    return panel
  }

  /**
   * Builds a new JobSettings from the current UI state on every read. Fields of the task
   * components that are not selected are read as well.
   */
  val value: JobSettings get() {
    val retries = retryComponent.value
    return JobSettings(
      existingClusterId = clusterComponent.value.allPurposeCluster?.clusterId,
      newCluster = clusterComponent.value.newCluster,
      notebookTask = noteTaskComponent.value,
      sparkJarTask = jarTaskComponent.value,
      sparkPythonTask = pythonTaskComponent.value,
      sparkSubmitTask = sparkSubmitTaskComponent.value,
      name = nameField.text,
      libraries = librariesComponent.value + LibraryUtils.getLibrariesByPaths(listOfNotNull(jarTaskComponent.value?.jarFilePath)),
      emailNotifications = notificationsComponent.value,
      timeoutSeconds = timeoutField.value,
      maxRetries = retries.maxRetries,
      minRetryIntervalMillis = retries.minRetryIntervalMillis,
      retryOnTimeout = retries.retryOnTimeout,
      schedule = schedulerComponent.value,
      maxConcurrentRuns = maxConcurrentRunsField.value
    )
  }


  /**
   * A task type with no matching branch leaves all four task components hidden.
   */
  private fun updateVisibilityOfTask(taskType: JobTaskType) {
    taskComponents.forEach { it.setIsVisible(false) }
    when (taskType) {
      JobTaskType.PYTHON -> pythonTaskComponent.setIsVisible(true)
      JobTaskType.NOTEBOOK -> noteTaskComponent.setIsVisible(true)
      JobTaskType.SPARK_SUBMIT -> sparkSubmitTaskComponent.setIsVisible(true)
      JobTaskType.JAR -> jarTaskComponent.setIsVisible(true)
      else -> Unit
    }
  }

  /**
   * An existing cluster id wins over newCluster. If the id is unknown to dataManager, a
   * placeholder ClusterInfo keeps the id so it is not lost.
   */
  private fun getDefaultCluster(): ClusterOrNew {
    val existingClusterId = jobSettings.existingClusterId
    val cluster = existingClusterId?.let { driver.dataManager.getCluster(it) } ?: existingClusterId?.let {
      ClusterInfo(
        clusterId = it,
        clusterName = "Unrecognized cluster"
      )
    }
    return when {
      existingClusterId != null -> ClusterOrNew(newCluster = null, allPurposeCluster = cluster)
      jobSettings.newCluster != null -> ClusterOrNew(newCluster = jobSettings.newCluster, allPurposeCluster = null)
      else -> error("Cluster must be specified")
    }
  }
}
