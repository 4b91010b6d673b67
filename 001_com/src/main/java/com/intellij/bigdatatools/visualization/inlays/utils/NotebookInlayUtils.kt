package com.intellij.bigdatatools.visualization.inlays.utils

import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookCell
import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.EditorImpl
import java.awt.Graphics
import javax.swing.JComponent
import javax.swing.text.JTextComponent

/**
 * Always disposes this Graphics, even if handler throws, so use it only on a Graphics you own.
 */
inline fun <T, G : Graphics> G.use(handler: G.() -> T): T {
  try {
    return handler()
  }
  finally {
    dispose()
  }
}

object NotebookInlayUtils {
  /** Runs [action] each time the preferred size of [component] is set; with [now], also at once if it is set already. */
  fun doWhenPreferredSizeSet(component: JComponent, now: Boolean, action: () -> Unit) {
    component.addPropertyChangeListener("preferredSize") { action() }
    if (now && component.isPreferredSizeSet) action()
  }

  /** Puts the caret of [editor] in [cell] and performs the editor action [actionId] there, as the editor's toolbar would. */
  fun performCellAction(editor: Editor, cell: NotebookCell, actionId: String) {
    val action = ActionManager.getInstance().getAction(actionId) ?: return
    val content = (editor as? EditorImpl)?.contentComponent as? JTextComponent ?: return
    content.caretPosition = cell.textRange.startOffset.coerceAtMost(content.document.length)
    val event = AnActionEvent.createFromAnAction(action, null, "NotebookInlay", DataManager.getInstance().getDataContext(content))
    action.update(event)
    if (event.presentation.isEnabled) action.actionPerformed(event)
  }
}
