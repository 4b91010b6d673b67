/*
 * Shows a job retry policy as a titled block with two integer fields and a checkbox. The fields
 * start from the given policy, and value builds a new JobRetryPolicy from their current contents.
 */
package com.jetbrains.bigdatatools.databricks.ui.dialog.job.configuration.components

import com.intellij.ui.components.CheckBox
import com.intellij.ui.components.fields.IntegerField
import com.jetbrains.bigdatatools.common.settings.defaultui.UiUtil
import com.jetbrains.bigdatatools.common.ui.MigBlock
import com.jetbrains.bigdatatools.common.ui.MigPanel
import com.jetbrains.bigdatatools.databricks.model.JobRetryPolicy
import com.jetbrains.bigdatatools.databricks.ui.common.UiComponent
import com.jetbrains.bigdatatools.databricks.util.DbMessagesBundle.message

class RetriesComponent(panel: MigPanel, policy: JobRetryPolicy) : UiComponent {
  private val maxRetriesField = IntegerField().apply { value = policy.maxRetries }
  private val minRetryIntervalField = IntegerField().apply { value = policy.minRetryIntervalMillis }
  private val retryOnTimeout = CheckBox(message("dialog.job.configuration.retry.policy.field.checkbox.retries.on.timeout"),
                                        policy.retryOnTimeout)

  private val block = MigBlock(panel)

  override val component: MigBlock get() = block.apply {
    title(message("dialog.job.configuration.retry.policy.title"))
    shortRow(message("dialog.job.configuration.retry.policy.field.max.retries"), maxRetriesField)
    shortRow(message("dialog.job.configuration.retry.policy.field.wait.min.ms"), minRetryIntervalField)
    // spanXWrap lets the checkbox take the whole row and ends that row.
    add(retryOnTimeout, UiUtil.spanXWrap)
  }

  override fun setIsVisible(isVisible: Boolean) {
    block.isVisible = isVisible
  }

  /**
   * Unlike NoteTaskComponent, this returns a policy even while the block is hidden. The integers
   * are read from the fields as they stand.
   */
  override val value: JobRetryPolicy get() {
    return JobRetryPolicy(maxRetries = maxRetriesField.value, minRetryIntervalMillis = minRetryIntervalField.value,
                          retryOnTimeout = retryOnTimeout.isSelected)
  }
}
