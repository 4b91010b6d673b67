/*
 * Action promoter that, when the context's virtual file is a NotebookVirtualFile of
 * ZeppelinFileType, promotes only the candidate actions that implement ZeppelinEditorAction, and
 * otherwise promotes nothing.
 */
package com.intellij.bigdatatools.zeppelin.editor.actions

import com.intellij.bigdatatools.notebooks.core.impl.file.NotebookVirtualFile
import com.intellij.bigdatatools.zeppelin.file.ZeppelinFileType
import com.intellij.openapi.actionSystem.ActionPromoter
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformDataKeys

class ZeppelinEditorActionPromoter : ActionPromoter {
  override fun promote(actions: MutableList<out AnAction>, context: DataContext): List<AnAction> {
    // A context with no virtual file promotes nothing.
    val vf = context.getData(PlatformDataKeys.VIRTUAL_FILE) ?: return emptyList()
    if (vf is NotebookVirtualFile && vf.fileType is ZeppelinFileType) {
      // Matching actions keep their relative order from the input list.
      return actions.asSequence().filter { it is ZeppelinEditorAction }.toList()
    }
    return emptyList()
  }
}
