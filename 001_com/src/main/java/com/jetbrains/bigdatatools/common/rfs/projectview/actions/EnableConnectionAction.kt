/*
 * Re-enables the disabled connection held by the pane's action context. update enables the action
 * only when the context reports a disabled connection, and actionPerformed hands that connection's
 * data to ConnectionUtil.enableConnection in a later invokeLater turn.
 */
package com.jetbrains.bigdatatools.common.rfs.projectview.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.bigdatatools.common.util.ConnectionUtil
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.bigdatatools.util.invokeLater

class EnableConnectionAction : RfsNameOperatingAction(
  MessagesBundle.message("rfs.action.enable.connection")) {
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun actionPerformed(e: AnActionEvent) {
    withRfsPane(e) {
      val actionContext = this

      // This bare return leaves actionPerformed itself, so a missing node or missing connection
      // data does nothing.
      val connectionDataNode = actionContext.disabledConnectionNode ?: return
      val connection = connectionDataNode.connectionData ?: return

      invokeLater {
        ConnectionUtil.enableConnection(actionContext.project, connection)
      }
    }
  }

  override fun update(e: AnActionEvent) {
    withRfsPane(e) {
      val actionContext = this

      e.presentation.isEnabled = actionContext.isDisabledConnection
    }
  }
}
