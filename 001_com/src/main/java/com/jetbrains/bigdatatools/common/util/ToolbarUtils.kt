/*
 * Builds IntelliJ action toolbars through the platform ActionManager; the list-based builder wraps
 * actions in a group and delegates to the three-argument overload, while the component overload
 * also sets the toolbar's target component.
 */
package com.jetbrains.bigdatatools.common.util

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DefaultActionGroup
import javax.swing.JComponent

object ToolbarUtils {
  fun createToolbar(actions: List<AnAction>, place: String): ActionToolbar? {
    val actionsGroup = DefaultActionGroup()
    actions.forEach(actionsGroup::add)
    // An empty action list yields null rather than an empty toolbar, so callers must handle that
    // case.
    if (actionsGroup.childrenCount == 0) return null
    // Passing false always makes this toolbar vertical.
    return createActionToolbar(place, actionsGroup, false)
  }

  fun createActionToolbar(place: String, group: ActionGroup, horizontal: Boolean): ActionToolbar {
    val toolbar =
      ActionManager.getInstance().createActionToolbar(place, group, horizontal)
    return toolbar
  }

  fun createActionToolbar(component: JComponent, place: String, group: ActionGroup, horizontal: Boolean): ActionToolbar {
    val toolbar =
      ActionManager.getInstance().createActionToolbar(place, group, horizontal)
    return toolbar.also { it.setTargetComponent(component) }
  }
}
