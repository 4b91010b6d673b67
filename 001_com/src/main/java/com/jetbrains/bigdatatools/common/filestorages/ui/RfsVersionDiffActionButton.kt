/*
 * Toolbar action for a file's version table that loads two versions of the file and opens them in
 * the IDE diff viewer. actionPerformed runs innerLoad inside a cancellable modal task. innerLoad
 * picks the two versions from the table selection and resolves their file info through the
 * controller or driver. It refuses files over the size cap, reads the text into diff contents
 * cached per version id, and shows the diff on the UI thread. The cache lives as long as the
 * button, so comparing the same version again skips the download.
 */
package com.jetbrains.bigdatatools.common.filestorages.ui

import com.intellij.diff.DiffContentFactory
import com.intellij.diff.DiffManager
import com.intellij.diff.contents.DocumentContent
import com.intellij.diff.requests.SimpleDiffRequest
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.fileTypes.FileTypeManager
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.ui.AnActionButton
import com.intellij.ui.table.TableView
import com.jetbrains.bigdatatools.common.filestorages.storage.MultibucketDriverBase
import com.jetbrains.bigdatatools.common.filestorages.storage.version.CloudStorageController
import com.jetbrains.bigdatatools.common.rfs.copypaste.RfsCopyPasteManager
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.util.RfsNotificationUtils
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.bigdatatools.common.util.SizeUtils
import com.jetbrains.bigdatatools.common.util.TimeUtils
import com.jetbrains.bigdatatools.util.invokeLater

internal class RfsVersionDiffActionButton(val project: Project,
                                 val table: TableView<VersionsObject>,
                                 private val versionController: CloudStorageController,
                                 val driver: MultibucketDriverBase,
                                 val rfsPath: RfsPath) : AnActionButton(MessagesBundle.message("rfs.version.table.action.diff"),
                                                                        AllIcons.Actions.Diff), DumbAware {
  companion object {
    /**
     * 25 MiB, that is 26,214,400 bytes; either side larger than this is not diffed.
     */
    const val MAX_FILE_SIZE = 25 * 1024 * 1024
  }

  /**
   * Keyed by version id, or by an empty string when there is no id.
   */
  private val cachedValues: MutableMap<String, DocumentContent> = mutableMapOf()


  override fun actionPerformed(e: AnActionEvent) {
    val s = MessagesBundle.message("rfs.version.table.action.diff.prepare.diff")
    val syncTask = object : Task.Modal(project, s, true) {
      override fun run(indicator: ProgressIndicator) {
        try {
          innerLoad(indicator)
        }
        catch (t: Throwable) {
          // Any failure during loading, whether from the driver or from reading, is reported as a
          // notification instead of escaping the task.
          RfsNotificationUtils.showExceptionMessage(project, t, MessagesBundle.message("rfs.version.table.action.diff"))
        }
      }
    }
    ProgressManager.getInstance().run(syncTask)
  }

  override fun updateButton(e: AnActionEvent) {
    super.updateButton(e)
    // Two selected rows are compared with each other, and a single row is compared with the top
    // row. Selecting the top row alone would compare it with itself, so that case is disabled.
    e.presentation.isEnabled = table.selectedObjects.size == 2 || (table.selectedObjects.size == 1 && table.selectedRow != 0)
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  private fun innerLoad(indicator: ProgressIndicator) {
    // With one row selected, the first side is the table's top item. If that item has no version
    // info, the current file is used instead.
    val first = if (table.selectedObjects.size == 2) table.selectedObjects.first()?.rfsObjectInfo else table.items.first()?.rfsObjectInfo
    // Takes the last selected row that has version info; if none has any, nothing is diffed.
    val second = table.selectedObjects.lastOrNull { it.rfsObjectInfo != null }?.rfsObjectInfo ?: return

    // The text after the last dot picks the file type for highlighting; a name without a dot
    // yields the whole name.
    val extension = rfsPath.name.takeLastWhile { it != '.' }
    val fileTypeManager = FileTypeManager.getInstance()
    val fileType = fileTypeManager.getFileTypeByExtension(extension)
    val firstFileStatus =
      first?.let { versionController.createVersionFileInfo(rfsPath, it) } ?: driver.getFileStatus(rfsPath).resultOrThrow()
      ?: throw IllegalStateException("Default file is not found")
    val secondFileStatus = versionController.createVersionFileInfo(rfsPath, second)
    val firstName = first?.modified?.let { TimeUtils.dateToString(it) } ?: MessagesBundle.message("rfs.version.table.action.diff.latest")
    val secondName = second.modified?.let { TimeUtils.dateToString(it) } ?: "---"

    if (firstFileStatus.length > MAX_FILE_SIZE) {
      invokeLater {
        RfsNotificationUtils.showInfoMessage(project,
                                             MessagesBundle.message("rfs.version.table.action.diff.max.size.error",
                                                                    firstName,
                                                                    SizeUtils.toString(MAX_FILE_SIZE)))
      }
      return
    }

    if (secondFileStatus.length > MAX_FILE_SIZE) {
      invokeLater {
        RfsNotificationUtils.showInfoMessage(project,
                                             MessagesBundle.message("rfs.version.table.action.diff.max.size.error",
                                                                    secondName,
                                                                    SizeUtils.toString(MAX_FILE_SIZE)))
      }
      return
    }

    val firstContent = cachedValues.getOrPut(first?.versionId.orEmpty()) {
      // getOrPut is inline, so this return leaves innerLoad entirely, and nothing is cached when
      // reading yields null.
      val firstText = RfsCopyPasteManager.readToString(firstFileStatus, project, indicator, null) ?: return
      DiffContentFactory.getInstance().create(firstText, fileType)
    }

    val secondContent = cachedValues.getOrPut(second.versionId.orEmpty()) {
      val secondText = RfsCopyPasteManager.readToString(secondFileStatus, project, indicator, null) ?: return
      DiffContentFactory.getInstance().create(secondText, fileType)
    }

    val diffData = SimpleDiffRequest(rfsPath.stringRepresentation(), firstContent, secondContent, firstName, secondName)

    // The diff must be shown on the UI thread, not in the background task.
    invokeLater {
      DiffManager.getInstance().showDiff(project, diffData)
    }
  }
}
