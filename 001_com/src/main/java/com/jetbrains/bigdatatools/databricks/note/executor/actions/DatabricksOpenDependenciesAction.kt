/*
 * Opens the dependency settings dialog for the note executor's dependency manager. If the executor
 * has no manager yet, it shows a warning asking the user to select a cluster. update sets the
 * presentation invisible on every call.
 */
package com.jetbrains.bigdatatools.databricks.note.executor.actions

import com.intellij.bigdatatools.zeppelin.dependency.ui.DependencySettingsDialog
import com.intellij.bigdatatools.zeppelin.utils.ZepMessagesBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.ui.Messages
import com.jetbrains.bigdatatools.databricks.note.executor.DatabricksNoteExecutor
import com.jetbrains.bigdatatools.databricks.util.DbMessagesBundle

class DatabricksOpenDependenciesAction(private val noteExecutor: DatabricksNoteExecutor) : DumbAwareAction(
  ZepMessagesBundle.message(
    "action.show.dependencies"), null, AllIcons.Actions.ModuleDirectory) {
  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  /**
   * Every call hides the action, whatever the event or the executor state.
   */
  override fun update(e: AnActionEvent) {
    e.presentation.isVisible = false
  }

  override fun actionPerformed(e: AnActionEvent) {
    // Read once into a local so that the null check and the dialog call use the same manager
    // instance.
    val dependencyManager = noteExecutor.dependencyManager
    if (dependencyManager != null)
      DependencySettingsDialog.showDialog(dependencyManager, noteExecutor.noteEditor.project)
    else Messages.showWarningDialog(noteExecutor.noteEditor.project, DbMessagesBundle.message("dialog.message.please.select.cluster"),
                                    ZepMessagesBundle.message("dependency.settings.title"))
  }
}
