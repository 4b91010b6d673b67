/*
 * Adds a make-directory action to the remote file pane. The factory returns one action, which is
 * shown only for a single selected folder that supports mkdir and is enabled only on a file
 * storage node. When run, it asks for a name through the shared name dialog. It then creates the
 * child directory on a pooled thread and records the result in usage statistics. On success it
 * waits for the new path to appear in the driver's file info manager.
 */
package com.jetbrains.bigdatatools.rfs.projectview.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.statistics.RfsConnectionUsageCollector
import com.jetbrains.bigdatatools.util.MessagesBundle
import com.jetbrains.bigdatatools.util.executeOnPooledThread

class RfsMkdirActionFactory : RfsProjectPaneActionFactory() {
  override fun createActions(project: Project, pane: RfsPaneActionsOwner): Collection<RfsProjectPaneAction> =
    listOf(RfsMkdirAction(project, pane))

  class RfsMkdirAction(private val project: Project, pane: RfsPaneActionsOwner) :
    RfsNameOperatingAction(pane, MessagesBundle.message("rfs.action.makeDirectory")) {
    override fun getGroupId(): String = "FILE_OPS"

    override fun actionPerformed(e: AnActionEvent) {
      val driver = getSelectedDriver() ?: return
      val path = getSelectedFileInfo()?.path ?: return
      // The name is checked against the selected path as a directory before the callback runs, and
      // the driver call is moved off the event-handling thread.
      showUI(project, driver, path, true, "Make new directory", "Name: ") { targetPath, name ->
        executeOnPooledThread {
          val childPath = targetPath.child(name, true)
          makeDirectory(driver, childPath)
        }
      }
    }

    override fun update(e: AnActionEvent) {
      // Visibility and enablement differ: an unloaded node is hidden, while a loaded node that is
      // not a file storage node stays visible but disabled.
      val isAvailable = isSingleDriverSelect() && isFolder() && getSelectedFileInfo()?.isMkDirSupport == true
      e.presentation.isEnabled = isFileStorageNode() && isAvailable
      e.presentation.isVisible = isAvailable && isLoaded()
    }

    companion object {
      /**
       * A false result from mkdir is logged and reported as a failure rather than thrown, and
       * waitAppear is reached only after mkdir succeeds.
       */
      fun makeDirectory(driver: Driver, childPath: RfsPath) {
        if (driver.mkdir(childPath)) {
          RfsConnectionUsageCollector.collectMkDirAction(driver, true)
          driver.fileInfoManager.waitAppear(childPath)
        }
        else {
          RfsConnectionUsageCollector.collectMkDirAction(driver, false)
          reportActionFailure("Make directory")
        }
      }
    }
  }
}
