/*
 * Adds an "import" action to the remote file pane that imports a local .json or .zpln file as a
 * note into the selected Zeppelin folder, or into the parent folder when a file is selected.
 * actionPerformed picks the target folder, opens a single-file chooser, and hands the chosen file
 * to a background task. The task wraps the file's directory in a temporary utility driver, reads
 * the file's status, picks a free note name and runs the local-to-Zeppelin copy synchronously on
 * that thread. Copy errors are shown on the UI thread, and the utility driver is disposed whether
 * or not the file status was found.
 */
package com.intellij.bigdatatools.zeppelin.drivers.actions

import com.intellij.bigdatatools.zeppelin.drivers.ZeppelinDriver
import com.intellij.bigdatatools.zeppelin.drivers.copyhandler.LocalToZeppelinCopyHandler
import com.intellij.bigdatatools.zeppelin.rfs.path.ZeppelinRfsPath
import com.intellij.bigdatatools.zeppelin.utils.ZepMessagesBundle
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.fileChooser.FileChooser
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.Consumer
import com.jetbrains.bigdatatools.rfs.projectview.actions.RfsPaneActionsOwner
import com.jetbrains.bigdatatools.rfs.projectview.actions.RfsProjectPaneAction
import com.jetbrains.bigdatatools.rfs.projectview.actions.RfsProjectPaneActionFactory
import com.jetbrains.bigdatatools.rfs.util.DriverUtil
import com.jetbrains.bigdatatools.rfs.util.RfsFileUtil
import com.jetbrains.bigdatatools.util.invokeLater
import com.jetbrains.bigdatatools.util.toPresentableText
import java.io.File

class ZeppelinImportNoteActionFactory : RfsProjectPaneActionFactory() {
  override fun createActions(project: Project, pane: RfsPaneActionsOwner): Collection<RfsProjectPaneAction> =
    listOf(ImportNoteAction(pane, project))

  class ImportNoteAction(pane: RfsPaneActionsOwner, val project: Project) :
    ZeppelinPaneAction(pane, ZepMessagesBundle.message("rfs.action.import")) {
    override fun actionPerformed(e: AnActionEvent) {
      // With nothing selected, the action does nothing.
      val toFileInfo = getSelectedFileInfo() ?: return

      // The casts depend on update showing the action only for a single Zeppelin selection.
      val toDriver = toFileInfo.driver as ZeppelinDriver
      val toPath = toFileInfo.path as ZeppelinRfsPath

      // A selected note file sends the import to its parent folder, and a file with no parent
      // fails with an error.
      val targetPath = if (toPath.isFile) toPath.parent ?: error("Null parent path") else toPath
      // The filter only limits which files can be picked: files ending in .json or .zpln.
      val chooser = FileChooserDescriptorFactory.createSingleFileDescriptor().withFileFilter {
        it.extension == "json" || it.extension == "zpln"
      }

      FileChooser.chooseFile(chooser, project, null, object : Consumer<VirtualFile> {
        override fun consume(file: VirtualFile) {
          val title = ZepMessagesBundle.message("note.import.task", targetPath.name)
          val project = this@ImportNoteAction.project
          // The task cannot be cancelled (false), so the copy runs to completion once started.
          ProgressManager.getInstance().run(object : Task.Backgroundable(project, title, false) {
            override fun run(indicator: ProgressIndicator) {
              val javaTargetFile = RfsFileUtil.convertToIOFile(file)
              // Rooting the utility driver at the file's parent directory lets the chosen file be
              // addressed as a direct child of root.
              val utilDriver = DriverUtil.createUtilDriver(javaTargetFile.parentFile)

              // A null status means nothing is imported, and the else branch only disposes the
              // driver.
              val homeInfo = utilDriver.getFileStatus(utilDriver.root.child(javaTargetFile.name, false)).result
              if (homeInfo != null) {
                val noteSavePath = generateNotePath(homeInfo.name, targetPath, toDriver)
                try {
                  // The copy task runs inline on this background thread with its own empty
                  // indicator, so its progress does not reach the outer task's indicator.
                  LocalToZeppelinCopyHandler().buildCopyWithoutConfirmationTask(
                    homeInfo,
                    noteSavePath, toDriver,
                    false).run(EmptyProgressIndicator())
                }
                catch (t: Throwable) {
                  // The failure message is posted to the UI thread because this code runs on a
                  // background thread.
                  invokeLater {
                    Messages.showInfoMessage(project, t.toPresentableText(), ZepMessagesBundle.message("action.import.note.title"))
                  }
                }
                finally {
                  Disposer.dispose(utilDriver)
                }
              }
              else Disposer.dispose(utilDriver)
            }
          })
        }
      })
    }

    override fun update(e: AnActionEvent) {
      // The action is visible only for one selected Zeppelin folder outside the trash, and it is
      // enabled only once that folder has loaded.
      val visible = isSingleDriverSelect() && isZeppelin() && isFolder() && isNotInTrash()
      e.presentation.isVisible = visible
      e.presentation.isEnabled = visible && isLoaded()
    }

    private fun generateNotePath(noteName: String, toPath: ZeppelinRfsPath, toDriver: ZeppelinDriver): ZeppelinRfsPath {
      var index = 1
      // Strips the extension and then the dot, so "note.zpln" becomes "note".
      val cleanNoteName = noteName.removeSuffix(File(noteName).extension).removeSuffix(".")
      if (toDriver.getFileStatus(toPath.child(cleanNoteName, false)).result == null) {
        return toPath.child(cleanNoteName, false)
      }
      // Probes "name_1", "name_2" and so on until a free name is found or the index reaches 100;
      // with "note" and "note_1" taken, the result is "note_2".
      while (index < 100 && toDriver.getFileStatus(toPath.child("${cleanNoteName}_$index", false)).result != null) {
        index++
      }
      return toPath.child("${cleanNoteName}_$index", false)
    }
  }
}
