/*
 * Deletes the files selected in a remote file storage pane, supplying the confirmation and
 * per-file hooks for RfsDeleteActionBase. shouldDelete asks through an OK/Cancel dialog. doDelete
 * adds each failure to the shared errors list instead of throwing.
 */
package com.jetbrains.bigdatatools.common.rfs.projectview.actions

import com.intellij.CommonBundle
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.ErrorResult
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.OkResult
import com.jetbrains.bigdatatools.common.util.MessagesBundle.message

class RfsDeleteAction(skipConfirmation: Boolean = false) : RfsDeleteActionBase(skipConfirmation = skipConfirmation) {
  override val progressText: String = "Deleting "

  override fun update(e: AnActionEvent) {
    RfsProjectPaneActionBase.withRfsPane(e) {
      // The action is hidden on mounts and needs at least one driver selection plus delete
      // support, and it is enabled only once loaded.
      e.presentation.isVisible = isFileStorageNode &&
                                 !isMount &&
                                 isNonEmptyDriverSelect &&
                                 isDeleteSupport

      e.presentation.isEnabled = e.presentation.isVisible && isLoaded
    }
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun shouldDelete(files: List<FileInfo>, project: Project?): Boolean {
    // Returns true only for OK, so Cancel or closing the dialog gives false.
    return Messages.showOkCancelDialog(
      RfsActionUtil.deleteConfirmationMessage(files),
      message("action.delete.title"),
      message("action.delete.ok"),
      CommonBundle.getCancelButtonText(),
      Messages.getQuestionIcon()
    ) == Messages.OK
  }

  override fun doDelete(fileInfo: FileInfo, errors: MutableList<Pair<FileInfo, Throwable>>, indicator: ProgressIndicator) {
    // A delete can fail at two stages: deleteAsync may give no task, or the task may fail when
    // run.
    when (val res = fileInfo.deleteAsync()) {
      is ErrorResult -> {
        // When the error result holds no exception, a fallback throwable is used, so every error
        // entry carries one.
        val throwable = res.exception ?: noThrowableException(fileInfo)
        errors.add(fileInfo to throwable)
      }
      is OkResult -> {
        val task = res.result
        // safeExecute yields a throwable on failure, and null means the file was deleted.
        task.safeExecute(indicator)?.let { throwable ->
          errors.add(fileInfo to throwable)
        }
      }
    }
  }
}
