/*
 * Shows the note settings dialog for the notebook editor passed in at construction. update sets
 * the presentation invisible on every call.
 */
package com.jetbrains.bigdatatools.databricks.note.executor.actions

import com.intellij.bigdatatools.notebooks.core.api.editor.NotebookEditor
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.jetbrains.bigdatatools.databricks.ui.dialog.note.DatabricksNoteSettingsDialog
import com.jetbrains.bigdatatools.databricks.util.DbMessagesBundle

class DatabricksOpenNoteSettingsAction(private val noteEditor: NotebookEditor) : DumbAwareAction(
  DbMessagesBundle.message("note.action.open.settings"), null, AllIcons.General.Settings) {

  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    e.presentation.isVisible = false
  }

  /**
   * A new dialog is built on each invocation and is always bound to the same editor.
   */
  override fun actionPerformed(e: AnActionEvent) {
    DatabricksNoteSettingsDialog(noteEditor).show()
  }
}
