/*
 * Builds the note-creation action for a pane and binds a keyboard shortcut to it that depends on
 * the operating system.
 */
package com.intellij.bigdatatools.zeppelin.drivers.actions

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

class ZeppelinCreateNoteActionFactory : RfsProjectPaneActionFactory() {
  override fun createActions(project: Project, pane: RfsPaneActionsOwner): Collection<RfsProjectPaneAction> {
    val action = CreateAction(pane, project)
    // On macOS the shortcut is Cmd+N; on every other system it is Alt+Insert.
    val keyStroke = if (SystemInfo.isMac) KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.META_MASK)
    else KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.ALT_MASK)

    // The null second keystroke makes this a single-stroke shortcut. The null component means the
    // shortcut is not tied to one particular component.
    action.registerCustomShortcutSet(CustomShortcutSet(KeyboardShortcut(keyStroke, null)), null)
    return listOf(action)
  }
}
