/*
 * Action that copies the selected rows across all columns to the clipboard as text. It mirrors the
 * column copy, with the roles of rows and columns swapped.
 */
package com.jetbrains.bigdatatools.common.table.editor

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.jetbrains.bigdatatools.common.table.ClipboardUtils
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.bigdatatools.table.editor.BdiTableEditorActionBase

class BdiTableCopyRowAction : BdiTableEditorActionBase(MessagesBundle.message("action.copy.row.text")) {
  override fun actionPerformed(e: AnActionEvent) {
    val table = getTable(e) ?: return
    val sb = StringBuilder()
    // 0..<columnCount is the half-open range of every column index, so with 5 columns and rows 2
    // and 7 selected, a 2x5 block is appended.
    ClipboardUtils.appendData(sb, table, table.selectedRows, ClipboardUtils.toIntArray(0..<table.columnCount))
    ClipboardUtils.setStringContent(sb.toString())
  }

  override fun update(e: AnActionEvent) {
    // A null table makes the elvis yield false, disabling the action.
    e.presentation.isEnabled = getTable(e)?.isCopyEnabled(DataContext.EMPTY_CONTEXT) ?: false
  }

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
