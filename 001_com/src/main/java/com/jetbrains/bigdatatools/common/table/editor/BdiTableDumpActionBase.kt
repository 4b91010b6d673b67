/*
 * Base for the actions that export the whole table. update shows and enables them only for a table
 * with at least one row, and subclasses call getTableFullText to get all the table's text as one
 * string.
 */
package com.jetbrains.bigdatatools.common.table.editor

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.util.NlsActions
import com.jetbrains.bigdatatools.common.table.ClipboardUtils
import com.jetbrains.bigdatatools.table.editor.BdiTableEditorActionBase

abstract class BdiTableDumpActionBase(
  @NlsActions.ActionText txt: String,
) : BdiTableEditorActionBase(txt) {

  override fun update(e: AnActionEvent) {
    val table = getTable(e)
    e.presentation.setEnabledAndVisible(table != null && table.rowCount > 0)
  }

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  fun getTableFullText(e: AnActionEvent): String {
    // With no table the result is an empty string rather than null, so callers can pass it on
    // unchecked.
    val table = getTable(e) ?: return ""
    return ClipboardUtils.getAllAsString(table)
  }
}
