package com.intellij.bigdatatools.zeppelin.integration.intentions

import com.intellij.bigdatatools.zeppelin.psi.ZeppelinPsiFile
import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInsight.intention.PriorityAction
import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

/**
 * An intention of a Zeppelin note that runs an editor action of the note on the paragraph under the caret.
 */
abstract class ZeppelinIntentionBase(private val text: String) : IntentionAction, PriorityAction {
  override fun getText(): String = text

  override fun getFamilyName(): String = text

  override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean = editor != null && file is ZeppelinPsiFile

  override fun startInWriteAction(): Boolean = false

  override fun getPriority(): PriorityAction.Priority = PriorityAction.Priority.NORMAL

  /** Performs the registered action [actionId] in the data context of [editor], whose caret names the cell. */
  protected fun performCurCellAction(editor: Editor, actionId: String) {
    val action = ActionManager.getInstance().getAction(actionId) ?: return
    val dataContext = DataManager.getInstance().getDataContext(editor.contentComponent)
    action.actionPerformed(AnActionEvent.createFromAnAction(action, null, "ZeppelinIntention", dataContext))
  }
}
