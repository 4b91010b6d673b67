/*
 * Provides the shared flow for deleting remote file-system entries selected in the project pane.
 * The selected tree paths become file infos, and the subclass is asked to confirm unless
 * skipConfirmation is set. A non-cancellable background task then calls doDelete for each file in
 * turn while advancing the progress fraction. Subclasses supply the confirmation, the progress
 * text and the per-file deletion, adding failures to a shared errors list that afterwards feeds
 * usage statistics and an error notification.
 */
package com.jetbrains.bigdatatools.common.rfs.projectview.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.runBackgroundableTask
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsActions
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.statistics.RfsConnectionUsageCollector
import com.jetbrains.bigdatatools.common.rfs.util.RfsNotificationUtils
import com.jetbrains.bigdatatools.common.rfs.viewer.utils.DriverRfsTreeUtil
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import javax.swing.Icon
import kotlin.Pair

abstract class RfsDeleteActionBase(@NlsActions.ActionText val text: String = MessagesBundle.message("rfs.action.delete.text"),
                                   @NlsActions.ActionDescription description: String? = null,
                                   icon: Icon? = null,
                                   private val skipConfirmation: Boolean = false) : RfsProjectPaneActionBase(text, description, icon) {
  override fun actionPerformed(e: AnActionEvent) {
    withRfsPane(e) {
      // Paths with a single component, the tree root alone, are dropped before nested paths are
      // filtered and each path is mapped to its last driver node.
      val nodesToDelete = pane
        .selectionPaths.filter { it.pathCount > 1 }
        .let { RfsActionUtil.excludeNestedPaths(it) }
        .map { DriverRfsTreeUtil.getLastDriverNode(it) }

      val fileInfos = nodesToDelete.mapNotNull { it?.fileInfo }
      val project = e.project

      // Nothing happens when no file info remains, and a false answer from shouldDelete cancels
      // the action too.
      if (fileInfos.isEmpty() || (!skipConfirmation && !shouldDelete(fileInfos, e.project))) return

      val msg = RfsActionUtil.filesAndDirectoriesString(fileInfos)
      val title = "$progressText $msg"

      runBackgroundableTask(title, project, false) { indicator ->
        val errors = mutableListOf<Pair<FileInfo, Throwable>>()
        var current = 0
        indicator.isIndeterminate = false

        for (fileInfo in fileInfos) {
          // Set before each delete, so with four files the fraction is 0, 0.25, 0.5, then 0.75.
          indicator.fraction = current++ / fileInfos.size.toDouble()
          doDelete(fileInfo, errors, indicator)
        }
        // Statistics get every selected file plus the failure count, recorded only after the whole
        // loop.
        RfsConnectionUsageCollector.collectDeleteAction(fileInfos, errors.size)
        reportErrorSummary(errors)
      }
    }
  }


  protected abstract fun shouldDelete(files: List<FileInfo>, project: Project?): Boolean

  protected abstract val progressText: String

  protected abstract fun doDelete(fileInfo: FileInfo, errors: MutableList<Pair<FileInfo, Throwable>>, indicator: ProgressIndicator)

  /**
   * Builds an error for a failure that came with no throwable, naming the file by its external
   * path.
   */
  protected open fun noThrowableException(info: FileInfo): IllegalStateException {
    return IllegalStateException(MessagesBundle.message("rfs.delete.failed.no.exception", info.externalPath))
  }

  protected open fun reportErrorSummary(errors: MutableList<Pair<FileInfo, Throwable>>) {
    if (errors.isNotEmpty()) {
      RfsNotificationUtils.notifyRsTaskErrors(errors, text)
    }
  }
}
