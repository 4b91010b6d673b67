/*
 * Builds a pair of pane actions that switch a remote file system connection on or off. Each action
 * shows itself only when its switch applies. Enable needs a disabled connection node; Disable
 * needs a single selected mount. Each finds the connection's ConnectionData and asks for Yes/No
 * confirmation on a later event dispatch. On Yes, both call the shared modifyConnection, which
 * flips isEnabled and passes only the enabled key to the connection manager.
 */
package com.jetbrains.bigdatatools.rfs.projectview.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.jetbrains.bigdatatools.settings.CommonSettingsKeys
import com.jetbrains.bigdatatools.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.settings.manager.RfsConnectionDataManager
import com.jetbrains.bigdatatools.util.MessagesBundle
import com.jetbrains.bigdatatools.util.invokeLater

class RfsEnableDisableConnectionActionFactory : RfsProjectPaneActionFactory() {

  override fun createActions(project: Project, pane: RfsPaneActionsOwner): Collection<RfsProjectPaneAction> {
    return listOf(EnableConnectionAction(project, pane), DisableConnectionAction(project, pane))
  }

  class EnableConnectionAction(private val project: Project, pane: RfsPaneActionsOwner) : RfsNameOperatingAction(pane, MessagesBundle.message("rfs.action.enable.connection")) {

    override fun update(e: AnActionEvent) {
      // Enabled and visible are always equal, so the item is hidden rather than greyed out.
      e.presentation.isEnabled = isDisabledConnection()
      e.presentation.isVisible = e.presentation.isEnabled
    }

    override fun actionPerformed(e: AnActionEvent) {
      // If there is no disabled connection node, or it has no connection data, the action does
      // nothing.
      getDisabledConnectionNode()?.connectionData?.let { cd ->
        invokeLater {
          val res = Messages.showYesNoDialog(project, MessagesBundle.message("enable.connection.confirmation.message"),
                                             MessagesBundle.message("enable.connection.confirmation.title"),
                                             Messages.getQuestionIcon())
          if (res == Messages.YES) {
            modifyConnection(project, cd, true)
          }
        }
      }
    }
  }

  class DisableConnectionAction(private val project: Project, pane: RfsPaneActionsOwner) : RfsNameOperatingAction(pane, MessagesBundle.message("rfs.action.disable.connection")) {

    override fun update(e: AnActionEvent) {
      // Disabling needs exactly one selected driver that is a mount.
      e.presentation.isEnabled = isSingleDriverSelect() && isMount()
      e.presentation.isVisible = e.presentation.isEnabled
    }

    override fun actionPerformed(e: AnActionEvent) {
      getSelectedDriverNode()?.driver?.externalId?.let { externalId ->
        val cd = RfsConnectionDataManager.getInstance()?.getConnectionById(project, externalId) ?: return

        invokeLater {
          val res = Messages.showYesNoDialog(project, MessagesBundle.message("disable.connection.confirmation.message"),
                                             MessagesBundle.message("disable.connection.confirmation.title"),
                                             Messages.getQuestionIcon())
          if (res == Messages.YES) {
            modifyConnection(project, cd, false)
          }
        }
      }
    }
  }

  companion object {
    /**
     * Mutates the given ConnectionData in place before handing it to the manager. The key list
     * names ENABLED_KEY as the only changed setting.
     */
    private fun modifyConnection(project: Project, connectionData: ConnectionData, isEnable: Boolean) {
      connectionData.isEnabled = isEnable
      RfsConnectionDataManager.getInstance()?.modifyConnection(project, connectionData, listOf(CommonSettingsKeys.ENABLED_KEY))
    }
  }
}
