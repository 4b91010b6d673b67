/*
 * Supplies three rename actions for the remote file system project pane, all bound to the IDE
 * rename shortcut, with each update method deciding whether that action shows for the current
 * selection. The file action asks for a new name and checks the parent for a clash and the new
 * path for validity. It then renames in a background task and waits until the driver's file info
 * manager shows the new path and drops the old one. The two connection actions only change the
 * stored connection name and save just the name key through the connection data manager.
 */
package com.jetbrains.bigdatatools.rfs.projectview.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.IdeActions
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.jetbrains.bigdatatools.rfs.driver.parentPath
import com.jetbrains.bigdatatools.rfs.driver.presentableName
import com.jetbrains.bigdatatools.common.rfs.statistics.RfsConnectionUsageCollector
import com.jetbrains.bigdatatools.common.rfs.ui.BdtMessages
import com.jetbrains.bigdatatools.rfs.util.RfsFileUtil
import com.jetbrains.bigdatatools.rfs.util.withSlash
import com.jetbrains.bigdatatools.settings.CommonSettingsKeys
import com.jetbrains.bigdatatools.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.settings.manager.RfsConnectionDataManager
import com.jetbrains.bigdatatools.util.MessagesBundle

/**
 * The first two actions can never be visible together, since one requires isMount and the other
 * requires it to be false.
 */
class RfsRenameActionFactory : RfsProjectPaneActionFactory() {
  override fun createActions(project: Project, pane: RfsPaneActionsOwner): Collection<RfsProjectPaneAction> {
    return listOf(
      RenameFileInfoAction(pane, project).also { it.installShortcutId(IdeActions.ACTION_RENAME) },
      RenameDriverAction(pane, project).also { it.installShortcutId(IdeActions.ACTION_RENAME) },
      RenameDisabledConnectionAction(pane, project).also { it.installShortcutId(IdeActions.ACTION_RENAME) }
    )
  }

  private class RenameFileInfoAction(pane: RfsPaneActionsOwner, private val project: Project) :
    RfsNameOperatingAction(pane, MessagesBundle.message("rfs.action.rename")) {
    override fun getGroupId(): String = "FILE_OPS"

    override fun actionPerformed(e: AnActionEvent) {
      val oldInfo = getSelectedFileInfo() ?: return
      val driver = oldInfo.driver

      // A cancelled dialog returns null and ends the action, and a directory's name is passed
      // through withSlash before it is compared or used.
      val userInputName = showRenameDialog(oldInfo.name, oldInfo.isDirectory) ?: return
      // Entering the unchanged name does nothing, so no rename task is started.
      if (userInputName == oldInfo.name) return

      val checkNewNameResult =
        RfsFileUtil.checkNewName(oldInfo.parentPath(), driver, userInputName, oldInfo.isDirectory)
      val textKey = "parent.directory.contains.such.name"
      // The argument 0 for a directory or 1 for a file selects the matching wording of the
      // conflict message.
      val checkDialogMessage = MessagesBundle.message(textKey, if (oldInfo.isDirectory) 0 else 1)
      // Any result other than Success shows the conflict dialog, not only a name clash, and the
      // rename goes ahead only if the user confirms.
      if (checkNewNameResult != RfsFileUtil.Success) {
        if (!RfsFileUtil.showConflictDialog(project, checkDialogMessage)) {
          return
        }
      }

      // The new path is built under the same parent, so this action renames in place and never
      // moves an entry.
      val newPath = oldInfo.parentPath().child(userInputName, oldInfo.isDirectory)

      // A non-null result is an error text, which is shown to the user and stops the action before
      // anything is changed.
      val validationResult = oldInfo.driver.validatePath(newPath)
      if (validationResult != null) {
        Messages.showErrorDialog(
          MessagesBundle.message("action.rename.error.not.valid.message", newPath, oldInfo.driver.presentableName, validationResult),
          MessagesBundle.message("action.rename.error.not.valid.title")
        )
        return
      }

      // The task is cancellable, and the rename call blocks on this background thread rather than
      // on the UI thread.
      ProgressManager.getInstance().run(object : Task.Backgroundable(project, MessagesBundle.message("action.rename.task.name", oldInfo.name, userInputName), true) {
        override fun run(indicator: ProgressIndicator) {
          val odlPath = oldInfo.path
          if (newPath != odlPath) {
            // The result of executeWithBoolResult decides whether success or failure is recorded
            // in the usage statistics.
            if (oldInfo.renameAsync(newPath, true).executeWithBoolResult()) {
              RfsConnectionUsageCollector.collectRenameAction(oldInfo, true)
              // The code waits first for the new path to appear and then for the old one to
              // disappear, so the task ends only after the file info manager shows the renamed
              // entry.
              driver.fileInfoManager.waitAppear(newPath)
              driver.fileInfoManager.waitDisappear(odlPath)
            }
            else {
              RfsConnectionUsageCollector.collectRenameAction(oldInfo, false)
              RfsProjectPaneAction.reportActionFailure("Rename", "Rename of ${oldInfo.presentableName} to $newPath failed. ")
            }
          }
        }
      })
    }

    override fun update(e: AnActionEvent) {
      // The action shows for a single selected file storage node that is not a mount, and it is
      // enabled only once that node is loaded.
      e.presentation.isVisible = !this.isMount() && this.isSingleDriverSelect() && this.isFileStorageNode()
      e.presentation.isEnabled = e.presentation.isVisible && this.isLoaded()
    }

    private fun showRenameDialog(
      oldName: String,
      isDirectory: Boolean,
    ): String? {
      return BdtMessages.showInputDialogWithDescription(
        project,
        MessagesBundle.message("action.rename.dialog.title", ""),
        MessagesBundle.message("action.rename.dialog.label", ""),
        null,
        oldName
      ) {
        // The validator returns error text to block the input, or null to accept it, so only empty
        // names and names containing '/' are refused.
        when {
          it.isEmpty() -> "Path should not be empty"
          it.contains("/") -> "Name should not contain separator '/'"
          else -> null
        }
      }?.let { if (isDirectory) it.withSlash() else it }
    }
  }

  private class RenameDriverAction(pane: RfsPaneActionsOwner, private val project: Project) :
    RfsNameOperatingAction(pane, MessagesBundle.message("rfs.action.rename")) {
    override fun getGroupId(): String = "FILE_OPS"

    override fun update(e: AnActionEvent) {

      // Shows only for a single selected mount node, which is the case the file action excludes.
      e.presentation.isVisible = this.isMount() && this.isSingleDriverSelect()
      e.presentation.isEnabled = e.presentation.isVisible
    }

    override fun actionPerformed(e: AnActionEvent) {
      val driver = getSelectedDriver() ?: return

      val dataManager = RfsConnectionDataManager.getInstance() ?: return
      // The connection is found by the driver's externalId, and if no entry is found the action
      // silently does nothing.
      val connData = dataManager.getConnectionById(project, driver.externalId) ?: return

      val userInputName = showRenameDialog(connData) ?: return
      // The name is set on the connection object first, and then only NAME_KEY is passed, so just
      // that setting is saved.
      connData.name = userInputName

      dataManager.modifyConnection(
        project,
        connData,
        listOf(CommonSettingsKeys.NAME_KEY)
      )
    }

    private fun showRenameDialog(connData: ConnectionData): String? {
      return BdtMessages.showInputDialogWithDescription(
        project,
        MessagesBundle.message("action.rename.dialog.title", "driver"),
        MessagesBundle.message("action.rename.dialog.label", "driver"),
        null,
        connData.name
      ) {
        // Only an empty name is refused here, so unlike file names a connection name may contain
        // '/'.
        if (it.isEmpty()) "Path should not be empty" else null
      }
    }
  }

  private class RenameDisabledConnectionAction(pane: RfsPaneActionsOwner, private val project: Project) :
    RfsNameOperatingAction(pane, MessagesBundle.message("rfs.action.rename")) {
    override fun getGroupId(): String = "FILE_OPS"

    override fun update(e: AnActionEvent) {
      e.presentation.isVisible = this.isDisabledConnection()
      e.presentation.isEnabled = e.presentation.isVisible
    }

    override fun actionPerformed(e: AnActionEvent) {
      // The action does nothing unless a disabled connection node with connection data is
      // selected.
      val connData = getDisabledConnectionNode()?.connectionData ?: return

      val connectionDataManager = RfsConnectionDataManager.getInstance() ?: return
      // The manager is looked up before the dialog, so the dialog never opens when no manager is
      // available.
      val userInputName = showRenameDialog(connData) ?: return

      connData.name = userInputName

      connectionDataManager.modifyConnection(
        project,
        connData,
        keys = listOf(CommonSettingsKeys.NAME_KEY)
      )
    }

    private fun showRenameDialog(connData: ConnectionData): String? {
      return BdtMessages.showInputDialogWithDescription(
        project,
        MessagesBundle.message("action.rename.dialog.title", "connection"),
        MessagesBundle.message("action.rename.dialog.label", "connection"),
        null,
        connData.name
      ) {
        if (it.isEmpty()) "Path should not be empty" else null
      }
    }
  }
}
