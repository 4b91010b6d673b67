/*
 * Zeppelin marker subclass of the notebook delete-cell action.
 */
package com.intellij.bigdatatools.zeppelin.editor.actions

import com.intellij.bigdatatools.notebooks.core.impl.editor.actions.NotebookDeleteCellAction

internal class ZeppelinDeleteCellAction : NotebookDeleteCellAction(), ZeppelinEditorAction
