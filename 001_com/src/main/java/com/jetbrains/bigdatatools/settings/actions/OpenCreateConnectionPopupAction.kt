/*
 * Binds the standard New shortcut on a component to a list popup of actions that are built fresh
 * on each press. The action group is flattened depth-first into one list, and a group's title
 * becomes a separator above the first plain action after it. Choosing an item runs that action
 * with the original input event and data context.
 */
package com.jetbrains.bigdatatools.settings.actions

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonShortcuts
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.ListSeparator
import com.intellij.openapi.ui.popup.PopupStep
import com.intellij.openapi.ui.popup.util.BaseListPopupStep
import javax.swing.Icon
import javax.swing.JComponent

internal class OpenCreateConnectionPopupAction(component: JComponent,
                                               private val actionCreator: () -> ActionGroup) : DumbAwareAction() {
  /**
   * Registering the shortcut on the component is the only link kept, which is why installOn
   * discards the instance.
   */
  init {
    registerCustomShortcutSet(CommonShortcuts.getNew(), component)
  }

  override fun actionPerformed(e: AnActionEvent) {
    // The creator runs on every press, so the popup always reflects the current actions.
    createPopup(actionCreator(), e).showInBestPositionFor(e.dataContext)
  }

  companion object {
    fun installOn(component: JComponent, actionCreator: () -> ActionGroup) {
      OpenCreateConnectionPopupAction(component, actionCreator)
    }

    /**
     * A pending title goes to the next plain action, even one after a nested group. For example,
     * group A holding group B (with x) and then y gives x the title B and y the title A.
     */
    private fun linearize(actionGroup: ActionGroup, list: ArrayList<ActionWrapper>) {
      var titleAbove: String? = null
      if (actionGroup.templateText != null)
        titleAbove = actionGroup.templateText
      for (action in actionGroup.getChildren(null)) {
        if (action is ActionGroup) {
          linearize(action, list)
        }
        else {
          list.add(ActionWrapper(action, titleAbove))
          titleAbove = null
        }
      }
    }

    fun createPopup(actionGroup: ActionGroup, e: AnActionEvent): JBPopup {
      val linearized = ArrayList<ActionWrapper>()
      linearize(actionGroup, linearized)
      val popup = JBPopupFactory.getInstance().createListPopup(object : BaseListPopupStep<ActionWrapper>(null, linearized) {
        override fun onChosen(selectedValue: ActionWrapper, finalChoice: Boolean): PopupStep<*>? {
          // Non-final choices do nothing, and the action runs once the popup has closed.
          if (finalChoice)
            doFinalStep(Runnable {
              // Rebuilt from the original input event and data context, so the chosen action sees
              // where the shortcut was pressed.
              val event = AnActionEvent.createFromInputEvent(e.inputEvent, "unknown", null, e.dataContext)
              selectedValue.action.actionPerformed(event)
            })
          return null
        }

        override fun getSeparatorAbove(value: ActionWrapper): ListSeparator? {
          return value.titleAbove?.let { ListSeparator(it) }
        }

        override fun getTextFor(value: ActionWrapper): String {
          // Actions with no template text appear as empty rows.
          return value.action.templateText ?: ""
        }

        override fun getIconFor(value: ActionWrapper): Icon? {
          return value.action.templatePresentation.icon
        }
      })
      return popup
    }

    data class ActionWrapper(val action: AnAction, val titleAbove: String?)
  }
}
