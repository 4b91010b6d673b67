/*
 * Edits a list of command-line parameters as one text field in a MigPanel form: the default list
 * is joined into the field's text, component adds a labelled row to the block, and value parses
 * the current text back into a list.
 */
package com.jetbrains.bigdatatools.databricks.ui.dialog.job.common.components

import com.intellij.ui.RawCommandLineEditor
import com.intellij.util.execution.ParametersListUtil
import com.jetbrains.bigdatatools.common.ui.MigBlock
import com.jetbrains.bigdatatools.common.ui.MigPanel
import com.jetbrains.bigdatatools.databricks.ui.common.UiComponent
import org.jetbrains.annotations.Nls

class RawParamsComponent(panel: MigPanel, @Nls private val label: String, defaultValue: List<String>) : UiComponent {

  private val paramsField = RawCommandLineEditor().apply {
    text = ParametersListUtil.join(defaultValue)
  }

  private val block = MigBlock(panel)

  override val component: MigBlock get() {
    block.row(label, paramsField)
    return block
  }

  override val value: List<String> get() {
    // Parsing follows ParametersListUtil quoting, so a quoted argument containing spaces stays one
    // element.
    return ParametersListUtil.parse(paramsField.text)
  }

  override fun setIsVisible(isVisible: Boolean) {
    block.isVisible = isVisible
  }
}
