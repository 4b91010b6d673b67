/*
 * Zeppelin marker subclass of the notebook move-cell-below action, with its action identifier kept
 * in ID.
 */
package com.intellij.bigdatatools.zeppelin.editor.actions

import com.intellij.bigdatatools.notebooks.core.impl.editor.actions.NotebookMoveCellBelowAction

internal class ZeppelinMoveCellBelowAction : NotebookMoveCellBelowAction(), ZeppelinEditorAction {
  companion object {
    const val ID = "ZeppelinMoveCellBelowAction"
  }
}
