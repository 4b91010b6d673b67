/*
 * Re-exposes another action with its text and behaviour but without a shortcut or icon. Update,
 * perform, dumb-awareness and the update thread are all forwarded to the delegate.
 */
package com.jetbrains.bigdatatools.common.rfs.projectview.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CustomShortcutSet

internal class ActionWrapper(val delegate: AnAction) : AnAction() {

  init {
    copyFrom(delegate)
    // Cleared after copyFrom, which would otherwise carry over the delegate's shortcut and icon.
    shortcutSet = CustomShortcutSet.EMPTY
    templatePresentation.icon = null
  }

  override fun isDumbAware(): Boolean = delegate.isDumbAware

  override fun update(e: AnActionEvent) = delegate.update(e)

  override fun actionPerformed(e: AnActionEvent) = delegate.actionPerformed(e)

  override fun getActionUpdateThread(): ActionUpdateThread = delegate.actionUpdateThread
}
