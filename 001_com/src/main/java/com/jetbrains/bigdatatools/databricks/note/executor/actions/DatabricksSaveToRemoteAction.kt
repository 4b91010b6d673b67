/*
 * Copies the notebook's local file into the remote workspace root. On a pooled thread it looks up
 * the root's status through the given Databricks driver, wraps the editor's origin file as a
 * local-driver file info, and passes both to the copy/paste manager's dialog-driven copy. move =
 * false keeps the local file in place, and the progress callback records an upload-from-disk usage
 * event for the destination driver. update sets the presentation invisible on every call.
 */
package com.jetbrains.bigdatatools.databricks.note.executor.actions

import com.intellij.bigdatatools.notebooks.core.api.editor.NotebookEditor
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.jetbrains.bigdatatools.common.rfs.copypaste.RfsCopyPasteManager
import com.jetbrains.bigdatatools.common.rfs.driver.local.LocalDriverManager
import com.jetbrains.bigdatatools.common.rfs.statistics.RfsConnectionUsageCollector
import com.jetbrains.bigdatatools.common.util.executeOnPooledThread
import com.jetbrains.bigdatatools.databricks.rfs.DatabricksDriver
import com.jetbrains.bigdatatools.databricks.rfs.main.DatabricksWrapFileInfo
import com.jetbrains.bigdatatools.databricks.util.DbMessagesBundle

class DatabricksSaveToRemoteAction(private val noteEditor: NotebookEditor,
                                   private val toDriver: DatabricksDriver) : DumbAwareAction(
  DbMessagesBundle.message("note.action.save.to.disk"), null, AllIcons.Actions.MenuSaveall) {
  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  override fun actionPerformed(e: AnActionEvent) {
    executeOnPooledThread {
      // resultOrThrow throws if the status lookup failed, and a null status ends in
      // IllegalStateException("Not found"). Either way the failure leaves the pooled task before
      // any dialog opens.
      val destInfo = toDriver.getFileStatus(DatabricksWrapFileInfo.WORKSPACE_ROOT_PATH).resultOrThrow() ?: error("Not found")
      // The origin file goes through its NIO path to a java.io.File. Only a file on the local file
      // system can be converted this way, and toNioPath throws for others.
      val ioFile = noteEditor.file.originFile.toNioPath().toFile()
      val file = LocalDriverManager.getInstance().createFileInfo(ioFile)

      // The destination driver and path come from the resolved status rather than from toDriver,
      // so the copy targets exactly what the lookup returned.
      RfsCopyPasteManager.copyMoveWithDialog(project = noteEditor.project,
                                             destDriver = destInfo.driver,
                                             destPath = destInfo.path,
                                             files = listOf(file),
                                             move = false,
                                             progressCallback = { RfsConnectionUsageCollector.collectUploadFromDiskAction(destInfo.driver, listOf(file)) })
    }
  }

  override fun update(e: AnActionEvent) {
    e.presentation.isVisible = false
  }
}
