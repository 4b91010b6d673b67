/*
 * Builds the notebook task part of the job dialog: a workspace path field with a browse button,
 * plus a set of notebook parameters. The browse field is seeded from a workspace directory entry
 * built at the task's notebook path. The parameter rows are handled by NoteParamsComponent on the
 * shared panel. Reading value gives a NotebookTask only while the block is visible.
 */
package com.jetbrains.bigdatatools.databricks.ui.dialog.job.configuration.components

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.rfs.ui.TextFieldWithRfsBrowseButton
import com.jetbrains.bigdatatools.common.ui.MigBlock
import com.jetbrains.bigdatatools.common.ui.MigPanel
import com.jetbrains.bigdatatools.databricks.model.NotebookTask
import com.jetbrains.bigdatatools.databricks.model.ObjectInfo
import com.jetbrains.bigdatatools.databricks.model.ObjectType
import com.jetbrains.bigdatatools.databricks.rfs.workspace.DatabricksWorkspaceDriver
import com.jetbrains.bigdatatools.databricks.rfs.workspace.DatabricksWorkspaceFileInfo
import com.jetbrains.bigdatatools.databricks.ui.common.UiComponent
import com.jetbrains.bigdatatools.databricks.ui.dialog.job.common.components.NoteParamsComponent
import com.jetbrains.bigdatatools.databricks.util.DbMessagesBundle.message
import javax.swing.JTextField

class NoteTaskComponent(project: Project,
                        panel: MigPanel,
                        defaultValue: NotebookTask?,
                        disposable: Disposable,
                        driver: DatabricksWorkspaceDriver) : UiComponent {
  /**
   * Falls back to the workspace root "/" when there is no task or it has no path.
   */
  private val notePath = defaultValue?.notebookPath ?: "/"

  /**
   * The path is normalized through the driver's RFS path, so the browse field starts from the same
   * string the driver produces.
   */
  private val workspaceFileInfo = DatabricksWorkspaceFileInfo(driver, ObjectInfo(ObjectType.DIRECTORY, 0,
                                                                                 driver.createRfsPath(notePath).stringRepresentation(),
                                                                                 null))

  private val noteSelectField = TextFieldWithRfsBrowseButton(project, workspaceFileInfo.driver,
                                                             workspaceFileInfo.path.stringRepresentation(), null,
                                                             true, disposable, JTextField())

  private val noteParamsComponent = NoteParamsComponent(panel, message("job.configuration.note.properties"),
                                                        defaultValue?.baseParameters ?: emptyMap())

  private val block = MigBlock(panel)

  override val component: MigBlock get() = block.apply {
    row(message("job.configuration.note.path"), noteSelectField)
    // lays out the parameter rows on the shared panel
    noteParamsComponent.component
  }

  /**
   * Returns null while hidden, so a task type that is not selected adds nothing. The path text is
   * taken exactly as typed, without checking it.
   */
  override val value: NotebookTask? get() = if (block.isVisible) {
    NotebookTask(notebookPath = noteSelectField.textField.text, baseParameters = noteParamsComponent.value)
  }
  else {
    null
  }

  /**
   * The parameter rows sit on the shared panel rather than inside block, so hiding block alone
   * would leave them showing. Both are toggled together.
   */
  override fun setIsVisible(isVisible: Boolean) {
    noteParamsComponent.setIsVisible(isVisible)
    block.isVisible = isVisible
  }
}
