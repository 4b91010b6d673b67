/*
 * Moves the current statement down with MoveStatementDownAction's handler, marked as a
 * ZeppelinEditorAction so the Zeppelin promoter picks it.
 */
package com.intellij.bigdatatools.zeppelin.editor.actions

import com.intellij.codeInsight.editorActions.moveUpDown.MoveStatementDownAction
import com.intellij.openapi.editor.actionSystem.EditorAction

class NoteMoveLineDownAction : EditorAction(MoveStatementDownAction().handler), ZeppelinEditorAction
