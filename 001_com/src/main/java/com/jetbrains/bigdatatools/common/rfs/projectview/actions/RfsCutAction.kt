/*
 * Lets the platform cut logic refine the state only after the pane base check has enabled and
 * shown the action.
 */
package com.jetbrains.bigdatatools.common.rfs.projectview.actions

import com.intellij.ide.actions.CutAction
import com.intellij.openapi.actionSystem.AnActionEvent

class RfsCutAction : CutAction() {
  override fun update(e: AnActionEvent) {
    RfsProjectPaneActionBase.updateBaseActionEnabledAndVisible(e)
    if (e.presentation.isEnabledAndVisible) {
      super.update(e)
    }
  }
}
