/*
 * Zeppelin marker subclass of the notebook insert-cell-below action.
 */
package com.intellij.bigdatatools.zeppelin.editor.actions

import com.intellij.bigdatatools.notebooks.core.impl.editor.actions.NotebookInsertCellBelowAction

internal class ZeppelinInsertCellBelowAction : NotebookInsertCellBelowAction(), ZeppelinEditorAction
