/*
 * Zeppelin marker subclass of the notebook merge-with-cell-above action, identified by the ID
 * ZeppelinMergeCellsAction.
 */
package com.intellij.bigdatatools.zeppelin.editor.actions

import com.intellij.bigdatatools.notebooks.core.impl.editor.actions.NotebookMergeCellAboveAction

internal class ZeppelinMergeCellAction : NotebookMergeCellAboveAction(), ZeppelinEditorAction {
  companion object {
    const val ID = "ZeppelinMergeCellsAction"
  }
}
