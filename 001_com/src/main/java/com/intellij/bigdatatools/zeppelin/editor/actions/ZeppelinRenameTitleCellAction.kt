package com.intellij.bigdatatools.zeppelin.editor.actions

import com.intellij.bigdatatools.notebooks.core.impl.editor.actions.NotebookEditorActionBase
import com.intellij.bigdatatools.zeppelin.utils.ZepMessagesBundle
import com.intellij.openapi.actionSystem.AnActionEvent

/** Asks for a new title of the paragraph under the caret (registered as "ZeppelinRenameTitleCell"). */
class ZeppelinRenameTitleCellAction : NotebookEditorActionBase(ZepMessagesBundle.message("action.cell.title.rename.desc"), null, null),
                                      ZeppelinEditorAction {
  override fun actionPerformed(e: AnActionEvent) = service.renameCellTitle(e)
}
