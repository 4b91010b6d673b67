/*
 * Acts as a Row builder lambda that puts the consumer panel's start-from combo box in the row,
 * filling its width.
 */
package com.jetbrains.bigdatatools.kafka.consumer.editor

import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Row

class StartFromRow(private val panel: KafkaConsumerPanel) : (Row) -> Unit {
  override fun invoke(row: Row) {
    with(row) {
      cell(panel.startFromComboBox).align(AlignX.FILL).resizableColumn()
    }
  }
}
