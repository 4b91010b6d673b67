/*
 * Zeppelin marker subclass of the shared notebook clear-outputs action, with its action identifier
 * kept in ID.
 */
package com.intellij.bigdatatools.zeppelin.editor.actions

import com.intellij.bigdatatools.notebooks.core.impl.editor.actions.NotebookClearOutputsAction

internal class ZeppelinClearAllOutputAction : NotebookClearOutputsAction(), ZeppelinEditorAction {
  companion object {
    const val ID = "ZeppelinClearOutputs"
  }

}
