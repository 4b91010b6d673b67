/*
 * Edits a Spark Python task: a script path field plus a parameter component on the same panel. It
 * returns a task only while its block is visible.
 */
package com.jetbrains.bigdatatools.databricks.ui.dialog.job.configuration.components

import com.jetbrains.bigdatatools.common.ui.MigBlock
import com.jetbrains.bigdatatools.common.ui.MigPanel
import com.jetbrains.bigdatatools.databricks.model.SparkPythonTask
import com.jetbrains.bigdatatools.databricks.ui.common.UiComponent
import com.jetbrains.bigdatatools.databricks.ui.dialog.job.common.components.RawParamsComponent
import com.jetbrains.bigdatatools.databricks.util.DbMessagesBundle
import javax.swing.JTextField

class SparkPythonTaskComponent(panel: MigPanel, defaultValue: SparkPythonTask?) : UiComponent {
  /**
   * A missing default gives an empty field.
   */
  private val pathField = JTextField(defaultValue?.python_file)
  private val paramsComponent = RawParamsComponent(panel, DbMessagesBundle.message("job.configuration.python.params"), defaultValue?.parameters ?: emptyList())
  private val block = MigBlock(panel)

  override val component: MigBlock get() {
    block.row(DbMessagesBundle.message("job.configuration.python.path"), pathField)
    // Read for its side effect of laying out the parameter rows below the path row.
    paramsComponent.component
    return block
  }

  override val value: SparkPythonTask? get() {
    // The path text is taken as typed; a hidden block yields null.
    return if (block.isVisible)
      SparkPythonTask(python_file = pathField.text, parameters = paramsComponent.value)
    else null
  }

  override fun setIsVisible(isVisible: Boolean) {
    block.isVisible = isVisible
    // Keeps the parameter rows in step with the path row.
    paramsComponent.setIsVisible(isVisible)
  }
}
