/*
 * Opens connection settings for the connection of the selected pane node. In popup menus the
 * action shows only for a single selection that is a disabled connection or a mount. In every
 * other place it is always shown and enabled.
 */
package com.jetbrains.bigdatatools.common.rfs.projectview.actions

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.bigdatatools.common.settings.ConnectionSettings
import com.jetbrains.bigdatatools.common.util.MessagesBundle

class RfsOpenSettingsAction : RfsProjectPaneActionBase(MessagesBundle.message("action.openSettings.text"),
                                                      MessagesBundle.message("action.openSettings.hint"), AllIcons.General.Settings) {
  override fun actionPerformed(e: AnActionEvent) {
    withRfsPane(e) {
      val id = pane.selectedRfsNode?.connId
      // When no node is selected, or the node has no connection id, an empty id is passed instead.
      ConnectionSettings.open(pane.project, id ?: "")
    }
  }

  override fun update(e: AnActionEvent) {
    withRfsPane(e) {
      if (ActionPlaces.isPopupPlace(e.place)) {
        e.presentation.setEnabledAndVisible(isSingleSelect && (isDisabledConnection || isMount))
      }
      else {
        e.presentation.setEnabledAndVisible(true)
      }
    }
  }

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
