/*
 * Deletes the files and folders selected in a remote file system tree as one background task.
 * actionPerformed turns the selection into FileInfo objects and asks shouldDelete for confirmation
 * unless skipConfirmation is set. It then calls doDelete once per file in selection order, with
 * every call sharing one errors list. After the loop it records usage statistics and passes the
 * collected errors to reportErrorSummary. Subclasses supply the confirmation, the progress text
 * and the per-file delete.
 */
package com.jetbrains.bigdatatools.rfs.projectview.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.projectview.actions.RfsActionUtil
import com.jetbrains.bigdatatools.common.rfs.statistics.RfsConnectionUsageCollector
import com.jetbrains.bigdatatools.common.rfs.viewer.utils.DriverRfsTreeUtil
import javax.swing.Icon

abstract class RfsDeleteActionBase(pane: RfsPaneActionsOwner,
                                   val text: String = "Delete",
                                   description: String? = null,
                                   icon: Icon? = null,
                                   private val skipConfirmation : Boolean = false) :
  RfsProjectPaneAction(pane, text, description, icon) {

  override fun actionPerformed(e: AnActionEvent) {
    // Paths with only one component are dropped, so selecting the tree root alone deletes nothing.
    // Nested paths are excluded before each path is mapped to its last driver node, which may be
    // null.
    val nodesToDelete = RfsActionUtil.excludeNestedPaths(pane.selectionPaths.filter { it.pathCount > 1 }).map { DriverRfsTreeUtil.getLastDriverNode(it) }

    // Nodes that are null or have no fileInfo are skipped silently.
    val fileInfos = nodesToDelete.mapNotNull { it?.fileInfo }

    // An empty selection does nothing and shows no dialog. A declined confirmation cancels the
    // whole batch, not single files.
    if (fileInfos.isNotEmpty() && (skipConfirmation || shouldDelete(fileInfos, e.project))) {
      val msg = RfsActionUtil.filesAndDirectoriesString(fileInfos)
      // The false argument makes the task non-cancellable, so the loop always runs over every
      // file.
      val task = object : Task.Backgroundable(e.project, "$progressText $msg", false) {
        override fun run(indicator: ProgressIndicator) {
          val errors: MutableList<String> = ArrayList()
          indicator.isIndeterminate = false
          var current = 0
          for (fileInfo in fileInfos) {
            // The fraction is set before each delete. For 4 files it reads 0, 0.25, 0.5, 0.75.
            indicator.fraction = current.toDouble() / fileInfos.size
            current++
            doDelete(fileInfo, errors, indicator)
          }
          // This runs after all files are attempted and reports the number of failures, not which
          // files failed.
          RfsConnectionUsageCollector.collectDeleteAction(fileInfos, errors.size)
          reportErrorSummary(errors)
        }
      }
      ProgressManager.getInstance().run(task)
    }
  }

  protected abstract fun shouldDelete(files: List<FileInfo>, project: Project?): Boolean

  protected abstract val progressText: String

  protected abstract fun doDelete(fileInfo: FileInfo,
                                  errors: MutableList<String>,
                                  indicator: ProgressIndicator? = null): Boolean

  /**
   * Does nothing when the list is empty. Otherwise it shows one failure report with each collected
   * name on its own line.
   */
  protected open fun reportErrorSummary(errors: MutableList<String>) {
    if (errors.isNotEmpty()) {
      reportActionFailure(text, "$text action failed for:" + errors.joinToString("\n", "\n", "\n") + "}")
    }
  }
}
