// Stand-in for the IDE host, written from this project's calls.
package com.intellij.stubhost

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.KeyboardShortcut
import java.awt.KeyEventPostProcessor
import java.awt.KeyboardFocusManager
import java.awt.event.KeyEvent
import javax.swing.KeyStroke
import javax.swing.SwingUtilities

/**
 * The keymap of project windows: a key press that no component took runs the first registered action whose shortcuts
 * (from plugin.xml or set by the action's code) hold that key and that is enabled in the data context of the component
 * that got the key.
 */
object HostKeymap : KeyEventPostProcessor {
  private var installed = false

  fun install() {
    if (installed) return
    installed = true
    KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventPostProcessor(this)
  }

  override fun postProcessKeyEvent(e: KeyEvent): Boolean {
    if (e.isConsumed || e.id != KeyEvent.KEY_PRESSED) return false
    val component = e.component ?: return false
    if (SwingUtilities.getRootPane(component)?.getClientProperty(ActionUi.PROJECT_PROPERTY) == null) return false
    val stroke = KeyStroke.getKeyStrokeForEvent(e)
    val manager = ActionManager.getInstance()
    for (id in manager.getActionIdList("").sorted()) {
      val action = manager.getAction(id) ?: continue
      if (action.shortcutSet.shortcuts.none { it is KeyboardShortcut && it.firstKeyStroke == stroke }) continue
      val presentation = action.templatePresentation.clone()
      if (!ActionUi.update(action, presentation, "keyboard shortcut", component) || !presentation.isEnabledAndVisible) continue
      ActionUi.perform(action, presentation, "keyboard shortcut", component, e)
      e.consume()
      return true
    }
    return false
  }
}
