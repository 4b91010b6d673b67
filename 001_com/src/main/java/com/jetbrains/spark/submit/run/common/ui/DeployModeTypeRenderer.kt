/*
 * Shows each DeployModeType in a list cell as its value text, the same way regardless of
 * selection, focus or index.
 */
package com.jetbrains.spark.submit.run.common.ui

import com.intellij.ui.SimpleListCellRenderer
import com.jetbrains.spark.submit.model.DeployModeType
import javax.swing.JList

class DeployModeTypeRenderer: SimpleListCellRenderer<DeployModeType>() {
  override fun customize(
    list: JList<out DeployModeType>,
    value: DeployModeType,
    index: Int,
    selected: Boolean,
    hasFocus: Boolean
  ) {
    text = value.value
  }
}
