/*
 * Exports a single Zeppelin note or folder to the local file system. The action asks for a target
 * through a save dialog, splits the chosen file into a parent directory and a name, and then runs
 * a background task. That task wraps the directory in a temporary utility driver and copies the
 * note there with the Zeppelin-to-local copy handler. The utility driver is created and disposed
 * inside the task, so it lives only for one export.
 */
package com.intellij.bigdatatools.zeppelin.drivers.actions

import com.intellij.bigdatatools.zeppelin.drivers.copyhandler.ZeppelinToLocalCopyHandler
import com.intellij.bigdatatools.zeppelin.drivers.fileinfo.ZeppelinFileInfo
import com.intellij.bigdatatools.zeppelin.file.ZeppelinFileType
import com.intellij.bigdatatools.zeppelin.utils.ZepMessagesBundle
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.fileChooser.FileChooserFactory
import com.intellij.openapi.fileChooser.FileSaverDescriptor
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.rfs.projectview.actions.RfsPaneActionsOwner
import com.jetbrains.bigdatatools.rfs.projectview.actions.RfsProjectPaneAction
import com.jetbrains.bigdatatools.rfs.projectview.actions.RfsProjectPaneActionFactory
import com.jetbrains.bigdatatools.rfs.util.DriverUtil

class ZeppelinExportNoteActionFactory : RfsProjectPaneActionFactory() {
  override fun createActions(project: Project, pane: RfsPaneActionsOwner): Collection<RfsProjectPaneAction> =
    listOf(ExportNoteAction(pane, project))

  internal class ExportNoteAction(pane: RfsPaneActionsOwner,
                                  private val project: Project) : ZeppelinPaneAction(pane,
                                                                                           ZepMessagesBundle.message(
                                                                                             "rfs.action.export")) {
    override fun getGroupId(): String =
      "ZEPPELIN_ACTION"

    override fun actionPerformed(e: AnActionEvent) {
      // Only Zeppelin entries can be exported, and any other selection is ignored.
      val fileInfo = getSelectedFileInfo() as? ZeppelinFileInfo ?: return

      // A note is offered with the Zeppelin extension filter. A folder gets no filter, because it
      // is saved as a directory.
      val extensions = if (fileInfo.isFile) {
        arrayOf(ZeppelinFileType.defaultExtension)
      }
      else {
        arrayOf<String>()
      }

      // The note name is used as the dialog title, and the description is left empty.
      val descriptor = FileSaverDescriptor(ZepMessagesBundle.message("note.export.task", fileInfo.name), "", *extensions)

      val saverDialog = FileChooserFactory.getInstance()
        .createSaveFileDialog(descriptor, e.project)

      // The dialog has no base directory and suggests the note's own name. It returns null when
      // the user cancels.
      val targetFile = saverDialog.save(null, fileInfo.name) ?: return
      val savedFile = targetFile.file ?: return
      // The note is written into the chosen file's directory under the chosen name
      val javaTargetFile = savedFile.parentFile ?: return

      val savedFileName = savedFile.name ?: return

      // The false argument makes the task impossible to cancel, so a started export always runs to
      // completion or fails.
      val task = object : Task.Backgroundable(project,
                                              ZepMessagesBundle.message("note.export.task", savedFileName),
                                              false) {
        override fun run(indicator: ProgressIndicator) {
          // The child path keeps the source's kind, so a folder is recreated as a directory and a
          // note as a file.
          DriverUtil.createUtilDriver(javaTargetFile).let { targetDriver ->
            val noteSavePath = targetDriver.root.child(savedFileName, fileInfo.isDirectory)

            try {
              // The copy runs synchronously on the task's thread with its own empty indicator, so
              // the background progress shows no copy details. Setting useTempFile to false writes
              // directly into the target.
              ZeppelinToLocalCopyHandler().buildCopyWithoutConfirmationTask(fileInfo,
                                                                            noteSavePath,
                                                                            targetDriver,
                                                                            useTempFile = false).run(EmptyProgressIndicator())
            }
            finally {
              // Disposing in finally releases the utility driver even if the copy throws.
              Disposer.dispose(targetDriver)
            }
          }
        }
      }
      // For a Backgroundable task this starts the export off the UI thread.
      ProgressManager.getInstance().run(task)
    }

    override fun update(e: AnActionEvent) {
      // Export is offered only for a single selection on a Zeppelin driver outside the trash.
      val visible = isSingleDriverSelect() && isZeppelin() && isNotInTrash()
      e.presentation.isVisible = visible
      e.presentation.isEnabled = visible && isLoaded()
    }
  }
}
