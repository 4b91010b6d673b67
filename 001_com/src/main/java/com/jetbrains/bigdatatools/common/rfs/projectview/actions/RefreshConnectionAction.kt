/*
 * Provides a pane action that refreshes the remote file system nodes selected in the pane. update
 * shows it only when driver nodes are selected and picks singular or plural text. actionPerformed
 * turns the selection into unique (driver, path) pairs, refreshes each one off the event dispatch
 * thread, and then records one usage event per connection.
 */
package com.jetbrains.bigdatatools.common.rfs.projectview.actions

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.project.DumbAwareAction
import com.jetbrains.bigdatatools.common.rfs.statistics.RfsConnectionUsageCollector
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.bigdatatools.common.util.executeNotOnEdt

class RefreshConnectionAction : DumbAwareAction(MessagesBundle.message("action.refreshConnection.text", 0),
                                                null, AllIcons.Actions.Refresh) {
  override fun actionPerformed(e: AnActionEvent) {
    val dataContext = e.dataContext
    // Both the pane and the project must come from the data context; if either is absent the
    // action hides itself and does nothing.
    val pane = RfsPaneOwner.DATA_KEY.getData(dataContext)
    val project = CommonDataKeys.PROJECT.getData(dataContext)
    if (pane == null || project == null) {
      e.presentation.setEnabledAndVisible(false)
      return
    }

    // A null path means the whole driver is refreshed; otherwise the parent of the selected file is refreshed.
    val toRefresh = pane.selectedDriverNodes.map { node ->
      val path = node.rfsPath
        .takeIf { it != node.driver.root }
        ?.let { it.parent ?: it }
      // distinct collapses equal pairs, so selecting a.txt and b.txt in the same folder gives one
      // refresh of that folder, and several root nodes of one driver give one driver refresh.
      node.driver to path
    }.distinct()

    // Refreshing may go out to the remote system, so the loop runs off the UI thread.
    executeNotOnEdt {
      toRefresh.forEach { (driver, path) ->
        if (path == null) {
          driver.fileInfoManager.refreshDriver(true)
        }
        else {
          driver.fileInfoManager.refreshFiles(path)
        }
      }
      // Usage is counted by the driver's externalId, so each connection is reported once however
      // many of its paths were refreshed.
      toRefresh.map { it.first }.distinctBy { it.externalId }.forEach {
        RfsConnectionUsageCollector.collectRefreshAction(it)
      }
    }
  }

  override fun update(e: AnActionEvent) {
    val dataContext = e.dataContext
    val pane = RfsPaneOwner.DATA_KEY.getData(dataContext)
    val project = CommonDataKeys.PROJECT.getData(dataContext)
    if (pane == null || project == null) {
      e.presentation.setEnabledAndVisible(false)
      return
    }

    val nodes = pane.selectedDriverNodes
    e.presentation.isEnabledAndVisible = nodes.isNotEmpty()
    if (e.presentation.isVisible) {
      // Argument 0 selects the singular wording for exactly one node, and 1 the plural wording for
      // two or more.
      e.presentation.text = MessagesBundle.message("action.refreshConnection.text", if (nodes.size == 1) 0 else 1)
    }
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    // BGT lets update read the pane selection on a background thread.
    return ActionUpdateThread.BGT
  }
}
