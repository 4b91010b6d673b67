/*
 * Keeps the view action usable only from keyboard shortcuts and hides and disables it everywhere
 * else.
 */
package com.jetbrains.bigdatatools.common.rfs.projectview.actions

import com.intellij.openapi.actionSystem.AnActionEvent

class RfsViewSourceAction : RfsViewActionBase(false) {
  override fun update(e: AnActionEvent) {
    if (e.place == "keyboard shortcut") {
      super.update(e)
    }
    else {
      e.presentation.isEnabledAndVisible = false
    }
  }
}
