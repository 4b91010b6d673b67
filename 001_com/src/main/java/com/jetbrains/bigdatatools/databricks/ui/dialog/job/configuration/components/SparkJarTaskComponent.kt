/*
 * Edits a Spark JAR task: a main class field in its own block, plus a separate parameter component
 * on the same panel. Visibility set through setIsVisible hides both sets of controls and also
 * decides value, so a hidden component contributes no task.
 */
package com.jetbrains.bigdatatools.databricks.ui.dialog.job.configuration.components

import com.jetbrains.bigdatatools.common.ui.MigBlock
import com.jetbrains.bigdatatools.common.ui.MigPanel
import com.jetbrains.bigdatatools.databricks.model.SparkJarTask
import com.jetbrains.bigdatatools.databricks.ui.common.UiComponent
import com.jetbrains.bigdatatools.databricks.ui.dialog.job.common.components.RawParamsComponent
import com.jetbrains.bigdatatools.databricks.util.DbMessagesBundle
import javax.swing.JTextField

class SparkJarTaskComponent(panel: MigPanel, defaultValue: SparkJarTask?) : UiComponent {
  private val mainClassNameField = JTextField(defaultValue?.mainClassName)
  /**
   * With no task, or a task without parameters, the list starts empty.
   */
  private val paramsComponent = RawParamsComponent(panel, DbMessagesBundle.message("job.configuration.python.params"), defaultValue?.parameters
                                                                                                                      ?: emptyList())
  private val block = MigBlock(panel)

  override val component: MigBlock get() {
    block.row(DbMessagesBundle.message("job.configuration.jar.main_class"), mainClassNameField)
    // Read only so the parameter component lays out its rows after the main class row; the block
    // it returns is not used.
    paramsComponent.component
    return block
  }

  override val value: SparkJarTask? get() {
    // A hidden block means this task type is not chosen, so null is returned.
    return if (block.isVisible) SparkJarTask(mainClassName = mainClassNameField.text,
                                             parameters = paramsComponent.value)
    else null
  }

  override fun setIsVisible(isVisible: Boolean) {
    block.isVisible = isVisible
    // The parameters live in their own block, so they must be hidden along with this one.
    paramsComponent.setIsVisible(isVisible)
  }
}
