/*
 * Supplies the pane with exactly one full-text search action, bound to the platform's find
 * keystroke. createAction is public so callers can build the same action with its shortcut outside
 * the factory.
 */
package com.jetbrains.bigdatatools.rfs.search

import com.intellij.openapi.actionSystem.CustomShortcutSet
import com.intellij.openapi.actionSystem.KeyboardShortcut
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.SystemInfo
import com.jetbrains.bigdatatools.rfs.projectview.actions.RfsPaneActionsOwner
import com.jetbrains.bigdatatools.rfs.projectview.actions.RfsProjectPaneAction
import com.jetbrains.bigdatatools.rfs.projectview.actions.RfsProjectPaneActionFactory

import java.awt.event.InputEvent
import java.awt.event.KeyEvent
import javax.swing.KeyStroke

class BdtFullTextSearchActionFactory : RfsProjectPaneActionFactory() {
  override fun createActions(project: Project, pane: RfsPaneActionsOwner): Collection<RfsProjectPaneAction> {
    return listOf(createAction(pane))
  }

  companion object {
    fun createAction(pane: RfsPaneActionsOwner): BdtFullTextSearchAction {
      // Example: on macOS the shortcut is Cmd+F; on other systems it is Ctrl+F.
      val modifier = if (SystemInfo.isMac) InputEvent.META_MASK else InputEvent.CTRL_MASK
      val shortcutSet = CustomShortcutSet(KeyboardShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_F, modifier), null))
      val action = BdtFullTextSearchAction(pane)
      // The shortcut is registered before the action is returned, so every caller gets it already
      // bound.
      action.registerCustomShortcutSet(shortcutSet, null)
      return action
    }
  }
}
