/*
 * Edits a spark-submit task, which holds only a parameter list. Its own block stays empty, but the
 * block's visibility still decides whether value yields a task. For that reason setIsVisible must
 * be called on it just as on the other task components.
 */
package com.jetbrains.bigdatatools.databricks.ui.dialog.job.configuration.components

import com.jetbrains.bigdatatools.common.ui.MigBlock
import com.jetbrains.bigdatatools.common.ui.MigPanel
import com.jetbrains.bigdatatools.databricks.model.SparkSubmitTask
import com.jetbrains.bigdatatools.databricks.ui.common.UiComponent
import com.jetbrains.bigdatatools.databricks.ui.dialog.job.common.components.RawParamsComponent
import com.jetbrains.bigdatatools.databricks.util.DbMessagesBundle

class SparkSubmitTaskComponent(panel: MigPanel, defaultValue: SparkSubmitTask?) : UiComponent {
  private val paramsComponent = RawParamsComponent(panel, DbMessagesBundle.message("job.configuration.python.params"), defaultValue?.parameters
                                                                                                                      ?: emptyList())
  private val block = MigBlock(panel)
  override val component: MigBlock get() {
    // Only the parameter component adds rows; the empty block is returned as the handle the caller
    // shows or hides.
    paramsComponent.component
    return block
  }

  override val value: SparkSubmitTask? get() {
    // Returns null while hidden, so an unselected task type contributes nothing.
    return if (block.isVisible) SparkSubmitTask(paramsComponent.value)
    else null
  }

  override fun setIsVisible(isVisible: Boolean) {
    paramsComponent.setIsVisible(isVisible)
    block.isVisible = isVisible
  }
}
