package com.intellij.bigdatatools.zeppelin.editor.actions.toolbar

import com.intellij.bigdatatools.zeppelin.editor.ZeppelinEditor
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import javax.swing.Icon

/**
 * An action of the toolbar of one [editor], known by [actionId] among the editor's actions ([ZeppelinEditor.ActionsIds]).
 * It is shown while the editor is open.
 */
abstract class ZeppelinEditorDumbAwareAction(val editor: ZeppelinEditor, val actionId: String, text: String, description: String, icon: Icon?)
  : DumbAwareAction(text, description, icon) {

  override fun actionPerformed(e: AnActionEvent) = Unit

  override fun update(e: AnActionEvent) {
    e.presentation.isEnabledAndVisible = editor.isValid
  }
}
