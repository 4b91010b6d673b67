/*
 * Renders each ClusterManagerType list cell as its value string; selection, focus and index do not
 * change the text.
 */
package com.jetbrains.spark.submit.run.common.ui

import com.intellij.ui.SimpleListCellRenderer
import com.jetbrains.spark.submit.model.ClusterManagerType
import javax.swing.JList

class ClusterManagerTypeRenderer: SimpleListCellRenderer<ClusterManagerType>() {
  override fun customize(
    list: JList<out ClusterManagerType>,
    value: ClusterManagerType,
    index: Int,
    selected: Boolean,
    hasFocus: Boolean
  ) {
    text = value.value
  }
}
