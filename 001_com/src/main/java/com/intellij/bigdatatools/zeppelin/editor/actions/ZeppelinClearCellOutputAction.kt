/*
 * Zeppelin marker subclass of the notebook action that clears one cell's output.
 */
package com.intellij.bigdatatools.zeppelin.editor.actions

import com.intellij.bigdatatools.notebooks.core.impl.editor.actions.NotebookClearCellOutputAction

internal class ZeppelinClearCellOutputAction : NotebookClearCellOutputAction(), ZeppelinEditorAction
