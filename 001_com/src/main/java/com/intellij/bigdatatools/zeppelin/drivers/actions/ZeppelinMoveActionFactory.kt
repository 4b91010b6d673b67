/*
 * Supplies one MoveAction for the Zeppelin pane and binds it to the IDE's standard Move shortcut,
 * so the usual move key triggers it.
 */
package com.intellij.bigdatatools.zeppelin.drivers.actions

import com.intellij.openapi.actionSystem.IdeActions
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.rfs.projectview.actions.RfsPaneActionsOwner
import com.jetbrains.bigdatatools.rfs.projectview.actions.RfsProjectPaneAction
import com.jetbrains.bigdatatools.rfs.projectview.actions.RfsProjectPaneActionFactory

class ZeppelinMoveActionFactory : RfsProjectPaneActionFactory() {
  override fun createActions(project: Project, pane: RfsPaneActionsOwner): Collection<RfsProjectPaneAction> =
    listOf(MoveAction(pane, project).apply {
      this.installShortcutId(IdeActions.ACTION_MOVE)
    })
}
