/*
 * Action that passes the whole table text, built by the base class, to
 * ClipboardUtils.setStringContent in one step.
 */
package com.jetbrains.bigdatatools.common.table.editor

import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.bigdatatools.common.table.ClipboardUtils
import com.jetbrains.bigdatatools.common.util.MessagesBundle

class BdiTableDumpToClipboardAction : BdiTableDumpActionBase(MessagesBundle.message("action.to.clipboard.text")) {
  override fun actionPerformed(e: AnActionEvent) {
    ClipboardUtils.setStringContent(getTableFullText(e))
  }
}
