/*
 * Toggle action that keeps one on/off flag under the "bdt.table.copy.header" key of the
 * application-level PropertiesComponent. isSelected reads the flag and setSelected writes it.
 */
package com.jetbrains.bigdatatools.common.table.editor

import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareToggleAction
import com.jetbrains.bigdatatools.common.util.MessagesBundle

class BdiCopyHeaderAction
  : DumbAwareToggleAction(MessagesBundle.message("action.copy.header.text")) {

  override fun isSelected(e: AnActionEvent) = PropertiesComponent.getInstance().getBoolean("bdt.table.copy.header")

  // BGT lets isSelected run off the UI thread, because it only reads a stored property.
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun setSelected(e: AnActionEvent, state: Boolean) {
    PropertiesComponent.getInstance().setValue("bdt.table.copy.header", state)
  }
}
