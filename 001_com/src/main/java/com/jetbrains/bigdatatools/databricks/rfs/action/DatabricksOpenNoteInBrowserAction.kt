/*
 * Defines a project-pane action for remote file trees that is shown and enabled only when the
 * selected entry resolves to a Databricks workspace notebook; its update check runs off the UI
 * thread.
 */
package com.jetbrains.bigdatatools.databricks.rfs.action

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.bigdatatools.common.rfs.projectview.actions.RfsProjectPaneActionBase
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.bigdatatools.databricks.model.ObjectType
import com.jetbrains.bigdatatools.databricks.rfs.utils.DbRfsUtils
import com.jetbrains.bigdatatools.databricks.rfs.workspace.DatabricksWorkspaceFileInfo

internal class DatabricksOpenNoteInBrowserAction : RfsProjectPaneActionBase(MessagesBundle.message("open.in.browser.title")) {
  override fun actionPerformed(e: AnActionEvent) {
    RfsProjectPaneActionBase.withRfsPane(e) {
      val fileInfo = selectedFileInfo?.let { DbRfsUtils.getOriginInfo(it) } as? DatabricksWorkspaceFileInfo ?: return
    }
  }

  override fun update(e: AnActionEvent) {
    RfsProjectPaneActionBase.withRfsPane(e) {
      val fileInfo = selectedFileInfo?.let { DbRfsUtils.getOriginInfo(it) } as? DatabricksWorkspaceFileInfo
      // Any failure in the chain (no selection, an origin that is not a workspace file, or a
      // non-notebook object type) yields false, so the action is hidden and disabled.
      val allowed = (fileInfo?.info?.objectType == ObjectType.NOTEBOOK)
      e.presentation.isEnabledAndVisible = allowed
      return
    }
  }

  /**
   * BGT runs update on a background thread.
   */
  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }
}
