/*
 * Switches headerless mode through HeaderlessManager on each invocation; update enables and shows
 * the action only when internal features are available, and hides it otherwise.
 */
package com.intellij.headerless

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.bigdatatools.common.util.BdIdeRegistryUtil

class HeaderlessAction : AnAction() {
  override fun update(e: AnActionEvent) {
    val internalFeaturesAvailable = BdIdeRegistryUtil.isInternalFeaturesAvailable()
    e.presentation.isEnabled = internalFeaturesAvailable
    e.presentation.isVisible = internalFeaturesAvailable
  }

  override fun actionPerformed(event: AnActionEvent) {
    HeaderlessManager.switchMode()
  }
}
