/*
 * Builds the context menu and shortcut bindings for the remote file pane tree. It takes the
 * platform copy, paste and cut actions plus the actions created by RfsProjectPaneActionFactory,
 * and binds their shortcuts to the tree component for the pane's lifetime. It then lays them out
 * in one flat list with a separator before each group, and installs that list as the tree's popup
 * menu.
 */
package com.jetbrains.bigdatatools.rfs.projectview.actions

import com.intellij.ide.dnd.aware.DnDAwareTree
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.IdeActions
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.project.Project
import com.intellij.ui.PopupHandler

object ProjectPaneActions {
  private val ids = arrayOf(
    IdeActions.ACTION_COPY,
    IdeActions.ACTION_PASTE,
    IdeActions.ACTION_CUT
  )

  fun install(project: Project, paneTree: DnDAwareTree, pane: RfsPaneActionsOwner) {
    // Ids with no registered action are dropped.
    val defaultActions: List<AnAction> = ids.mapNotNull { ActionManager.getInstance().getAction(it) }
    val providedActions = RfsProjectPaneActionFactory.createActions(project, pane)
    // The pane is the parent disposable, so these bindings are removed when it is disposed.
    defaultActions.forEach { it.registerCustomShortcutSet(paneTree.component, pane) }
    providedActions.forEach { it.registerCustomShortcutSet(paneTree.component, pane) }

    val resultActions = mutableListOf<AnAction>()
    resultActions.addAll(defaultActions)
    // Groups with a group id come first, actions without a group go last
    providedActions.groupBy { it.getGroupId() }.toList().sortedBy { it.first == null }.forEach { (_, groupActions) ->
      resultActions.add(Separator.getInstance())
      groupActions.forEach { resultActions.add(it) }
    }
    val actionGroup = object : ActionGroup() {
      // The list is fixed at install time, so the same children are returned on every popup.
      override fun getChildren(e: AnActionEvent?): Array<AnAction> {
        return resultActions.toTypedArray()
      }
    }

    PopupHandler.installPopupHandler(paneTree, actionGroup, "ScopeViewPopup", ActionManager.getInstance(), null)
  }
}
