/*
 * Provides a pane action that deletes the connections behind the selected mount nodes once the
 * user confirms. update enables it when getMountNodes returns anything and sets singular or plural
 * text. actionPerformed resolves each node to a connection id, looks the connections up through
 * RfsConnectionDataManager, names them in an OK/Cancel dialog, and removes them only after OK.
 */
package com.jetbrains.bigdatatools.common.rfs.projectview.actions

import com.intellij.CommonBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.ui.Messages
import com.jetbrains.bigdatatools.common.rfs.tree.node.DisabledRfsTreeNode
import com.jetbrains.bigdatatools.common.rfs.tree.node.DriverFileRfsTreeNode
import com.jetbrains.bigdatatools.common.settings.manager.RfsConnectionDataManager
import com.jetbrains.bigdatatools.common.util.MessagesBundle

class RemoveConnectionsAction : RfsProjectPaneActionBase(MessagesBundle.message("action.deleteConnection.text", 1)) {
  override fun actionPerformed(e: AnActionEvent) {
    val dataContext = e.dataContext
    val pane = RfsPaneOwner.DATA_KEY.getData(dataContext)
    val project = CommonDataKeys.PROJECT.getData(dataContext)
    if (pane == null || project == null) {
      e.presentation.setEnabledAndVisible(false)
      return
    }

    // Driver nodes give their driver's externalId and disabled nodes their stored connId; any
    // other node kind is dropped rather than raising an error.
    val selectedConnectionsIds = getMountNodes(pane).mapNotNull {
      when (it) {
        is DriverFileRfsTreeNode -> it.driver.externalId
        is DisabledRfsTreeNode -> it.connId
        else -> null
      }
    }
    // Ids with no matching connection, or a missing manager instance, are skipped, so this list
    // can be shorter than the id list.
    val selectedConnections = selectedConnectionsIds.mapNotNull { RfsConnectionDataManager.getInstance()?.getConnectionById(pane.project, it) }

    val connectionNames = selectedConnections.joinToString(transform = { it.name })
    // The wording follows the id count, not the resolved connections: one id gives the single
    // text, and two or more give the multiple text.
    val key = if (selectedConnectionsIds.size < 2) "deleteConnection.single.text" else "deleteConnection.multiple.text"
    val messageText = MessagesBundle.message(key, connectionNames)
    val askUser = Messages.showOkCancelDialog(pane.project, messageText, "", MessagesBundle.message("deleteConnection.okText"),
                                              CommonBundle.getCancelButtonText(), AllIcons.General.Information)
    // showOkCancelDialog returns 0 for OK; Cancel or closing the dialog returns another value and
    // leaves every connection in place.
    if (askUser != 0)
      return

    selectedConnections.forEach { RfsConnectionDataManager.getInstance()?.removeConnection(pane.project, it) }
  }

  override fun update(e: AnActionEvent) {
    val dataContext = e.dataContext
    val pane = RfsPaneOwner.DATA_KEY.getData(dataContext)
    val project = CommonDataKeys.PROJECT.getData(dataContext)
    if (pane == null || project == null) {
      e.presentation.setEnabledAndVisible(false)
      return
    }

    val selectedNode = getMountNodes(pane)
    // Only the enabled state changes here. With no mount nodes the action is disabled, and its
    // text takes the plural form because a size of 0 is not 1.
    e.presentation.isEnabled = selectedNode.isNotEmpty()
    e.presentation.text = MessagesBundle.message("action.deleteConnection.text", if (selectedNode.size == 1) 0 else 1)
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }
}
