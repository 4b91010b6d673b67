/*
 * Editor action, shown with the platform restart icon and a bundle title, that asks the notebook
 * service to restart the interpreter; its ID constant reads ZeppelinRestartCellAction.
 */
package com.intellij.bigdatatools.zeppelin.editor.actions

import com.intellij.bigdatatools.notebooks.core.impl.editor.actions.NotebookEditorActionBase
import com.intellij.bigdatatools.zeppelin.utils.ZepMessagesBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnActionEvent

class ZeppelinRestartInterpreterAction : NotebookEditorActionBase(ZepMessagesBundle.message("interpreter.settings.restart.title"),
                                                                  null,
                                                                  AllIcons.Actions.Restart), ZeppelinEditorAction {
  companion object {
    const val ID = "ZeppelinRestartCellAction"
  }

  /**
   * The whole event is passed on, so the service decides which interpreter to restart.
   */
  override fun actionPerformed(event: AnActionEvent) {
    service.restartInterpreter(event)
  }
}
