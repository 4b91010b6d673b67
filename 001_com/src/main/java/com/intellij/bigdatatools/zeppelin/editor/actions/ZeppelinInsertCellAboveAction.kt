/*
 * Zeppelin marker subclass of the notebook insert-cell-above action.
 */
package com.intellij.bigdatatools.zeppelin.editor.actions

import com.intellij.bigdatatools.notebooks.core.impl.editor.actions.NotebookInsertCellAboveAction

internal class ZeppelinInsertCellAboveAction : NotebookInsertCellAboveAction(), ZeppelinEditorAction
