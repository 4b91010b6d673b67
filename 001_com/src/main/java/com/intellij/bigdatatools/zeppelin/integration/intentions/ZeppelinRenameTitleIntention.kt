/*
 * Offers a low-priority intention in the editor that renames the title of the cell at the caret,
 * by running the action registered as "ZeppelinRenameTitleCell" on that cell.
 */
package com.intellij.bigdatatools.zeppelin.integration.intentions

import com.intellij.bigdatatools.zeppelin.utils.ZepMessagesBundle
import com.intellij.codeInsight.intention.PriorityAction
import com.intellij.icons.AllIcons
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Iconable
import com.intellij.psi.PsiFile
import javax.swing.Icon

class ZeppelinRenameTitleIntention : ZeppelinIntentionBase(ZepMessagesBundle.message("action.cell.title.rename.desc")), Iconable {
  override fun getIcon(@Iconable.IconFlags flags: Int): Icon = AllIcons.Actions.RealIntentionBulb

  override fun getPriority(): PriorityAction.Priority {
    return PriorityAction.Priority.LOW
  }

  override fun invoke(project: Project, editor: Editor, file: PsiFile) {
    // The inherited helper runs the named action on the current cell, so a renamed action id would
    // break this intention.
    performCurCellAction(editor, "ZeppelinRenameTitleCell")
  }
}
