/*
 * Opens a search session over the one table shown in the current big-data editor, and shows the
 * action only once that editor has finished loading. actionPerformed() returns without doing
 * anything unless every lookup in the chain succeeds.
 */
package com.jetbrains.bigdatatools.common.table.search

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.project.DumbAwareAction
import com.jetbrains.bigdatatools.common.editor.BdiDecoratableEditor
import com.jetbrains.bigdatatools.table.MaterialJBScrollPane
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import javax.swing.JPanel

class BdiEditorSearchAction : DumbAwareAction(MessagesBundle.message("rfs.editor.action.search")) {
  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val editor = e.getData(LangDataKeys.FILE_EDITOR) as? BdiDecoratableEditor ?: return
    val table = (editor.preferredFocusedComponent as? MaterialJBScrollPane)?.table as? SearchAwareMaterialTable ?: return
    // The editor's component is cast to JPanel and handed to the session together with the single
    // table.
    TablesSearchSession(project, editor.component as JPanel, listOf(table)).setupComponentAndStart()
  }

  override fun update(e: AnActionEvent) {
    val editor = e.getData(LangDataKeys.FILE_EDITOR) as? BdiDecoratableEditor
    // A missing or non-matching editor yields null, and null != false is true. The action is
    // therefore hidden unless the editor reports that it is not loading.
    val hideAction = editor?.isInLoadingState != false
    e.presentation.isEnabledAndVisible = !hideAction
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }
}
