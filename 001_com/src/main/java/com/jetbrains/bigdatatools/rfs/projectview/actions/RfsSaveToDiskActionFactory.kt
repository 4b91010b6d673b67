/*
 * Downloads the remote files selected in an RFS pane into a local folder the user picks. The
 * factory yields a single action, which opens a folder chooser and then starts a background task.
 * The task reads the pane selection, wraps the target folder in a util driver and checks for name
 * conflicts, asking for confirmation if any exist. It then creates the folder if needed and copies
 * each file in turn. The copy task that is running is kept in a field so that cancelling the
 * progress can be forwarded to it.
 */
package com.jetbrains.bigdatatools.rfs.projectview.actions

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.fileChooser.FileChooser
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.bigdatatools.rfs.driver.RemoteFsTask
import com.jetbrains.bigdatatools.rfs.driver.copyUnder
import com.jetbrains.bigdatatools.common.rfs.copypaste.RfsCopyPasteSupport
import com.jetbrains.bigdatatools.common.rfs.statistics.RfsConnectionUsageCollector
import com.jetbrains.bigdatatools.rfs.util.DriverUtil
import com.jetbrains.bigdatatools.rfs.util.RfsFileUtil
import com.jetbrains.bigdatatools.util.MessagesBundle

class RfsSaveToDiskActionFactory : RfsProjectPaneActionFactory() {

  override fun createActions(project: Project, pane: RfsPaneActionsOwner): List<RfsSaveToDiskAction> = listOf(RfsSaveToDiskAction(project, pane))

  class RfsSaveToDiskAction(private val project: Project, pane: RfsPaneActionsOwner) :
    RfsProjectPaneAction(pane, MessagesBundle.message("rfs.action.download.text"), null, AllIcons.Actions.Menu_saveall) {

    override fun getGroupId(): String = "DOWNLOAD"

    override fun actionPerformed(e: AnActionEvent) {

      val descriptor = FileChooserDescriptorFactory.createSingleFolderDescriptor().withDescription(MessagesBundle.message(
        "rfs.action.download.file.chooser"))
      // The callback runs only when a folder is chosen, and the copy then runs as a background
      // task rather than on the UI thread.
      FileChooser.chooseFile(
        descriptor,
        project,
        null
      ) { file ->
        ProgressManager.getInstance()
          .run(SaveToDiskTask(pane, file))
      }
    }


    override fun update(e: AnActionEvent) {
      val selectedFiles = pane.selectedDriverNodes
      // Hidden for the local driver and for empty selections; when visible, it stays disabled
      // until the pane reports it is loaded.
      e.presentation.isVisible = selectedFiles.isNotEmpty() && isFileStorageNode() && !isLocalDiver()
      e.presentation.isEnabled = e.presentation.isVisible && isLoaded()
    }


    class SaveToDiskTask(val pane: RfsPaneActionsOwner,
                         private val virtualFile: VirtualFile) : Task.Backgroundable(pane.project,
                                                                                                 MessagesBundle.message(
                                                                                                   "rfs.action.download.task.title")) {
      /**
       * Volatile because run assigns it on the background thread while onCancel reads it from
       * another thread.
       */
      @Volatile
      private var myTask: RemoteFsTask? = null
      override fun run(indicator: ProgressIndicator) {
        // The selection is read when the task runs, not when the chooser opened, and nodes without
        // a fileInfo are dropped.
        val filesToSave = pane.selectedDriverNodes.mapNotNull { it.fileInfo }
        val targetFile = RfsFileUtil.convertToIOFile(virtualFile)
        val utilDriver = DriverUtil.createUtilDriver(targetFile)
        try {
          RfsConnectionUsageCollector.collectSaveToDiskAction(filesToSave)
          // Do conflict check
          val targetProjectPath = utilDriver.getHomeInfo() ?: return
          val conflictsList = RfsCopyPasteSupport.getPasteConflicts(rootInfo = targetProjectPath, sourceFiles = filesToSave)
          // A non-empty conflict list stops the download unless the user confirms overwriting in
          // the dialog.
          if (!conflictsList.none() && !RfsActionUtil.askInConfirmationDialog(project, targetProjectPath)) return


          // A chosen path that does not exist yet is created, parents first.
          if (!targetFile.exists()) {
            targetFile.parentFile?.mkdirs()
            targetFile.mkdir()
          }

          // Copy content
          for (fileToSave in filesToSave) {
            // Files are copied one after another, each with its own task; replacing myTask means
            // onCancel reaches only the copy currently in progress, and mergeDirs merges into
            // existing directories.
            myTask = fileToSave.copyUnder(
              targetFileUtil = targetProjectPath,
              mergeDirs = true
            )
            myTask?.executeWithBoolResult(indicator)
          }
        }
        finally {
          // Runs on every exit path, including the early returns above.
          Disposer.dispose(utilDriver)
        }
      }

      override fun onCancel() {
        myTask?.onCancel()
      }
    }
  }
}
