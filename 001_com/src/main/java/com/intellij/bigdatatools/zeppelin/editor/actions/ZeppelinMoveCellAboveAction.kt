/*
 * Zeppelin marker subclass of the notebook move-cell-above action, with its action identifier kept
 * in ID.
 */
package com.intellij.bigdatatools.zeppelin.editor.actions

import com.intellij.bigdatatools.notebooks.core.impl.editor.actions.NotebookMoveCellAboveAction

internal class ZeppelinMoveCellAboveAction : NotebookMoveCellAboveAction(), ZeppelinEditorAction {
  companion object {
    const val ID = "ZeppelinMoveCellAboveAction"
  }

}
