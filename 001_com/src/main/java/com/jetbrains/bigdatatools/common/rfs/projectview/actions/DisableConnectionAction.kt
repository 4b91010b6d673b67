/*
 * Disables the connections behind the selected driver nodes after a yes/no confirmation. update
 * counts only the selected nodes whose connection the data manager reports as enabled;
 * actionPerformed shows the dialog later via invokeLater, then looks up each node's connection by
 * its driver's external id and modifies it with enable = false.
 */
package com.jetbrains.bigdatatools.common.rfs.projectview.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.ui.Messages
import com.jetbrains.bigdatatools.common.settings.manager.RfsConnectionDataManager
import com.jetbrains.bigdatatools.common.util.ConnectionUtil
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.bigdatatools.util.invokeLater

class DisableConnectionAction : RfsNameOperatingAction(MessagesBundle.message("rfs.action.disable.connection", 0)) {

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun actionPerformed(e: AnActionEvent) {
    withRfsPane(e) {
      val actionContext = this
      // The dialog and the changes run in a later invokeLater turn, so the context captured just
      // above is the one used there.
      invokeLater {
        val selectedNodes = actionContext.selectedDriverNodes

        // A node without a name adds an empty entry to the comma-separated list.
        val names = selectedNodes.joinToString { it.name ?: "" }
        val messageKey =
          if (selectedNodes.size < 2) "disable.connection.single.text" else "disable.connection.multiple.text"
        val message = MessagesBundle.message(messageKey, names)

        val res = Messages.showYesNoDialog(actionContext.project, message, "", Messages.getQuestionIcon())
        if (res == Messages.YES) {
          selectedNodes.forEach {
            val id = it.driver.externalId
            // A missing manager or an unknown id skips only that node; the remaining selected
            // nodes are still processed.
            val connectionById = RfsConnectionDataManager.getInstance()?.getConnectionById(actionContext.project, id)
                                 ?: return@forEach
            ConnectionUtil.modifyConnection(actionContext.project, connectionById, enable = false)
          }
        }
      }
    }
  }

  override fun update(e: AnActionEvent) {
    withRfsPane(e) {
      val actionContext = this
      val selectedNodes = actionContext.selectedDriverNodes
      val selectedAndEnabledNodes = selectedNodes.filter {
        RfsConnectionDataManager.getInstance()?.getConnectionById(actionContext.project, it.driver.externalId)?.isEnabled == true
      }
      // The action stays disabled when no selected node has an enabled connection.
      e.presentation.isEnabled = selectedAndEnabledNodes.isNotEmpty()

      // The argument is 0 for exactly one enabled node and 1 otherwise, so three enabled nodes
      // give 1.
      e.presentation.text = MessagesBundle.message("rfs.action.disable.connection",
                                                   if (selectedAndEnabledNodes.size == 1) 0 else 1)
    }
  }
}
