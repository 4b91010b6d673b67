/*
 * Opens a full-text search dialog for the driver node selected in the remote file system pane.
 * update decides whether the action is shown and which label it carries, and actionPerformed
 * builds a BdtSearchPanel for that node and shows it in a BdtSearchDialog. The presentation is
 * updated on a background thread.
 */
package com.jetbrains.bigdatatools.common.rfs.search

import com.intellij.icons.AllIcons
import com.intellij.ide.IdeEventQueue
import com.intellij.ide.lightEdit.LightEditCompatible
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.bigdatatools.common.rfs.projectview.actions.RfsProjectPaneActionBase
import com.jetbrains.bigdatatools.common.rfs.search.ui.BdtSearchDialog
import com.jetbrains.bigdatatools.common.rfs.search.ui.BdtSearchPanel
import com.jetbrains.bigdatatools.common.rfs.statistics.DriverType
import com.jetbrains.bigdatatools.common.rfs.statistics.RfsConnectionUsageCollector
import com.jetbrains.bigdatatools.common.util.MessagesBundle

class BdtFullTextSearchAction : RfsProjectPaneActionBase(MessagesBundle.message("action.search.text"),
                                                         MessagesBundle.message("action.search.hint"),
                                                         AllIcons.Actions.Find), LightEditCompatible {
  override fun actionPerformed(e: AnActionEvent) {
    withRfsPane(e) {
      // With no project or no selected driver node, no dialog is opened.
      val project = e.project ?: return
      val selectedValues = selectedDriverNodes
      if (selectedValues.isEmpty()) {
        return
      }

      // Any open popup is closed before the dialog is shown.
      IdeEventQueue.getInstance().popupManager.closeAllPopups(false)
      // Only the first selected node is searched, even if several are selected.
      BdtSearchDialog(project, BdtSearchPanel(project, selectedValues.first())).show()
    }
  }


  override fun update(e: AnActionEvent) {
    withRfsPane(e) {
      val selectedValues = selectedDriverNodes
      // all() is true on an empty list, so an empty selection is left to isSingleDriverSelect to
      // reject.
      e.presentation.isEnabledAndVisible = isSingleDriverSelect &&
                                           selectedValues.all { it.driver.isSearchSupported }

      if (e.presentation.isEnabledAndVisible) {
        // Zeppelin drivers keep the same labels the constructor set, and every other driver gets
        // the s3 message pair.
        val isZeppelin = selectedValues.all { with(RfsConnectionUsageCollector) { it.driver.getDriverType() } == DriverType.ZEPPELIN }

        if (isZeppelin) {
          e.presentation.text = MessagesBundle.message("action.search.text")
          e.presentation.description = MessagesBundle.message("action.search.hint")
        }
        else {
          e.presentation.text = MessagesBundle.message("action.search.s3.text")
          e.presentation.description = MessagesBundle.message("action.search.s3.hint")
        }
      }

      // The base update runs last, after the presentation has been set here.
      super.update(e)
    }
  }

  /**
   * BGT has update called off the UI thread.
   */
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
