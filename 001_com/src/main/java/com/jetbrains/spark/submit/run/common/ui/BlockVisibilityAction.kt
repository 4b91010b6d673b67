/*
 * A checkbox menu action that shows or hides one run-configuration block. The checked state is
 * read from the shared RunConfigurationsSettings instance, and toggling writes back there before
 * the editor is refreshed.
 */
package com.jetbrains.spark.submit.run.common.ui

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ex.CheckboxAction
import com.jetbrains.spark.submit.settings.RunConfigurationBlockType
import com.jetbrains.spark.submit.settings.RunConfigurationsSettings

internal class BlockVisibilityAction(
  private val block: RunConfigurationBlockType,
  private val editor: SparkSubmitConfigurationEditor,
  text: String
) : CheckboxAction(text) {

  /**
   * The state is read from settings on every call rather than stored in the action, so the
   * checkbox follows changes made elsewhere.
   */
  override fun isSelected(e: AnActionEvent): Boolean = RunConfigurationsSettings.instance.isBlockVisible(block)

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun setSelected(e: AnActionEvent, state: Boolean) {
    when {
      state -> RunConfigurationsSettings.instance.showBlock(block)
      else -> RunConfigurationsSettings.instance.hideBlock(block)
    }

    // Settings change first, then the editor refreshes its blocks and reopens the options popup.
    with(editor) {
      updateBlocksVisibility()
      showOptionsPopup()
    }
  }
}
