/*
 * Opens a dialog with Parquet DDL for a downloaded file that has metadata in the download storage.
 * The update check and the action both read the virtual file from the event's context. The dialog
 * is titled with the file name without its extension.
 */
package com.jetbrains.bigdatatools.common.editor.decorator.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.project.DumbAwareAction
import com.jetbrains.bigdatatools.common.rfs.localcache.RfsDownloadedStorageManager
import com.jetbrains.bigdatatools.common.table.editor.getFileMetadata
import com.jetbrains.bigdatatools.common.ui.ParquetDDLDialog

class ShowDdlAction : DumbAwareAction() {
  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun update(e: AnActionEvent) {
    val vFile = e.getData(CommonDataKeys.VIRTUAL_FILE)
    // Hidden unless a virtual file is in context and the download storage holds metadata for it.
    e.presentation.setEnabledAndVisible(vFile != null && RfsDownloadedStorageManager.hasFileMetadata(vFile))
  }

  override fun actionPerformed(e: AnActionEvent) {
    // Both the file and the project must be available from the event; if either is missing, no
    // dialog opens.
    val vFile = e.getData(CommonDataKeys.VIRTUAL_FILE) ?: return
    val project = e.getData(CommonDataKeys.PROJECT) ?: return

    val fileName = vFile.nameWithoutExtension
    // The metadata is read again when the action runs, not carried over from update.
    val metadata = getFileMetadata(vFile)
    ParquetDDLDialog(project, fileName, metadata).show()
  }
}
