/*
 * Builds the New popup for the remote file pane. Its items come from the group registered in
 * ActionManager under NEW_GROUP, and each visible child that is not a separator is wrapped in
 * ActionWrapper. The action is enabled only when the data context carries an RfsPaneOwner.
 */
package com.jetbrains.bigdatatools.common.rfs.projectview.actions

import com.intellij.ide.actions.NewElementAction
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionPromoter
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.actionSystem.UpdateSession
import com.jetbrains.bigdatatools.common.util.MessagesBundle

class RfsNewAction : NewElementAction(), ActionPromoter {
  companion object {
    const val NEW_GROUP = "BigDataTools.NewGroup"
  }

  init {
    templatePresentation.text = MessagesBundle.message("action.new.text")
  }

  /**
   * Returning only this action makes it win any shortcut conflict with the candidate actions.
   */
  override fun promote(actions: MutableList<out AnAction>, context: DataContext): List<AnAction> = listOf(this)

  override fun isEnabled(e: AnActionEvent): Boolean {
    return e.getData(RfsPaneOwner.DATA_KEY) != null
  }

  override fun getGroup(dataContext: DataContext): ActionGroup {
    // The cast throws if no action is registered under this id or if that action is not an
    // ActionGroup.
    val newGroup = ActionManager.getInstance().getAction(NEW_GROUP) as ActionGroup
    return object : ActionGroup() {
      override fun getChildren(e: AnActionEvent?): Array<out AnAction> = newGroup.getChildren(e)

      /**
       * Wrapping happens after visibility filtering, so hidden children are never wrapped and the
       * children themselves are read fresh from the registered group on each request.
       */
      override fun postProcessVisibleChildren(visibleChildren: MutableList<out AnAction>,
                                              updateSession: UpdateSession): List<AnAction> =
        visibleChildren.map { wrap(it) }
    }
  }

  fun wrap(action: AnAction): AnAction {
    // Separators stay unwrapped so the popup's grouping lines are kept.
    if (action is Separator)
      return action
    return ActionWrapper(action)
  }
}
