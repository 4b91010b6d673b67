/*
 * Creates a directory under the folder selected in the remote file-system pane. The name comes
 * from overrideNewPath when given, otherwise from an input dialog whose validator consults the
 * driver. The mkdir call then runs on a pooled thread; failures are shown through a notification
 * on the UI thread and successes are counted in usage statistics. update shows the action only for
 * a single selected folder whose file info supports mkdir.
 */
package com.jetbrains.bigdatatools.common.rfs.projectview.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.bigdatatools.common.rfs.statistics.RfsConnectionUsageCollector
import com.jetbrains.bigdatatools.common.rfs.util.RfsNotificationUtils
import com.jetbrains.bigdatatools.common.rfs.ui.BdtMessages
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.bigdatatools.util.executeOnPooledThread
import com.jetbrains.bigdatatools.util.invokeLater

class RfsMkdirAction(private val overrideNewPath: String? = null) : RfsNameOperatingAction(text = MessagesBundle.message("rfs.action.makeDirectory")) {
  override fun actionPerformed(e: AnActionEvent) {
    withRfsPane(e) {
      // A missing driver, selection or path ends the action without any message.
      val driver = selectedDriver ?: return
      val selectedFileInfo = selectedFileInfo ?: return
      val rfsPath = selectedFileInfo.path ?: return
      val newName = overrideNewPath ?: BdtMessages.showInputDialogWithDescription(project,
                                                                                  MessagesBundle.message("action.mkdir.dialog.title"),
                                                                                  MessagesBundle.message("action.mkdir.dialog.label"), null,
                                                                                  "") { dirName ->
        when {
          // Blank names are rejected; otherwise the path is checked with a trailing slash
          // stripped, so logs/ is checked as logs. A cancelled dialog yields null and the action
          // ends.
          dirName.isBlank() -> MessagesBundle.message("name.should.not.be.empty")
          else -> driver.validatePath(rfsPath.addRelative(dirName.removeSuffix("/"), true))
        }

      } ?: return

      executeOnPooledThread {
        val childPath = rfsPath.addRelative(newName, true)
        driver.mkdir(childPath).apply {
          exceptionOrNull()?.let {
            invokeLater {
              RfsNotificationUtils.notifyException(it)
            }
          }

          // Only successful creations are counted.
          if (isSuccess) {
            RfsConnectionUsageCollector.collectMkDirAction(driver, true)
          }
        }
      }
    }
  }

  override fun update(e: AnActionEvent) {
    withRfsPane(e) {
      val isAvailable = isSingleDriverSelect && isFolder && (selectedFileInfo?.isMkDirSupport ?: false)
      e.presentation.isVisible = isFileStorageNode and isAvailable
      // Loading state affects only enabling, so on a folder that is not loaded the action stays
      // visible but greyed out.
      e.presentation.isEnabled = e.presentation.isVisible && isLoaded
    }
  }

  override fun getActionUpdateThread() = ActionUpdateThread.BGT
}
