/*
 * Zeppelin marker subclass of the notebook clone-cell action, with its action identifier kept in
 * ID.
 */
package com.intellij.bigdatatools.zeppelin.editor.actions

import com.intellij.bigdatatools.notebooks.core.impl.editor.actions.NotebookCloneCellAction

internal class ZeppelinCloneCellAction : NotebookCloneCellAction(), ZeppelinEditorAction {
  companion object {
    const val ID = "ZeppelinCloneCellAction"
  }
}
