/*
 * Acts as a Panel builder adding one full-width row with the panel's filter panel, shown only
 * while filterPanelBlock holds.
 */
package com.jetbrains.bigdatatools.kafka.consumer.editor

import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel

class FilterPanelIndent(private val panel: KafkaConsumerPanel) : (Panel) -> Unit {
  override fun invoke(indent: Panel) {
    with(indent) {
      row { cell(panel.filterPanel).align(AlignX.FILL).resizableColumn() }.visibleIf(panel.filterPanelBlock)
    }
  }
}
