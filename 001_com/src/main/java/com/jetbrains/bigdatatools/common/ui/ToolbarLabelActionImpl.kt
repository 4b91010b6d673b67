/*
 * A toolbar label action whose text is set once on its template presentation and whose updates run
 * on the background thread.
 */
package com.jetbrains.bigdatatools.common.ui

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.ex.ToolbarLabelAction
import com.intellij.openapi.util.NlsActions

class ToolbarLabelActionImpl(@NlsActions.ActionText text: String) : ToolbarLabelAction() {
  init {
    templatePresentation.text = text
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }
}
