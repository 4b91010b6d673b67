/*
 * Action that copies the selected columns of the editor's table to the clipboard as text, built
 * with ClipboardUtils. It is enabled only while the table reports that copying is allowed.
 */
package com.jetbrains.bigdatatools.common.table.editor

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.jetbrains.bigdatatools.common.table.ClipboardUtils
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.bigdatatools.table.editor.BdiTableEditorActionBase

class BdiTableCopyColumnAction : BdiTableEditorActionBase(MessagesBundle.message("action.copy.column.text")) {
  override fun actionPerformed(e: AnActionEvent) {
    val table = getTable(e) ?: return
    val sb = StringBuilder()
    // All rows 0..rowCount-1 are used whatever the row selection, so with 3 rows and columns 1 and
    // 4 selected, a 3x2 block of text is appended.
    ClipboardUtils.appendData(sb, table, ClipboardUtils.toIntArray(0 until table.rowCount), table.selectedColumns)
    ClipboardUtils.setStringContent(sb.toString())
    ClipboardUtils.setStringContent(sb.toString())
  }

  override fun update(e: AnActionEvent) {
    // With no table in the event, the action is disabled but stays visible.
    e.presentation.isEnabled = getTable(e)?.isCopyEnabled(DataContext.EMPTY_CONTEXT) ?: false
  }

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
