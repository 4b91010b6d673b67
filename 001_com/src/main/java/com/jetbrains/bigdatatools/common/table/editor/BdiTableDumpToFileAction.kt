/*
 * Action that saves the whole table text to a file the user picks in a save dialog, which offers
 * csv as the extension.
 */
package com.jetbrains.bigdatatools.common.table.editor

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.fileChooser.FileSaverDescriptor
import com.jetbrains.bigdatatools.common.rfs.copypaste.RfsCopyPasteManager
import com.jetbrains.bigdatatools.common.util.MessagesBundle

class BdiTableDumpToFileAction : BdiTableDumpActionBase(MessagesBundle.message("action.to.file.text")) {
  override fun actionPerformed(e: AnActionEvent) {
    // Without a project, the action does nothing.
    val project = e.project ?: return

    // The content goes in as a lambda rather than a string, so saveTextToDiskWithDialog decides
    // when getTableFullText runs.
    RfsCopyPasteManager.saveTextToDiskWithDialog(FileSaverDescriptor(
      MessagesBundle.message("rfs.dump.to.file.dialog.title"),
      MessagesBundle.message("rfs.dump.to.file.dialog.descr"),
      "csv"),
                                                 contentBuilder = { getTableFullText(e) },
                                                 project = project)
  }
}
