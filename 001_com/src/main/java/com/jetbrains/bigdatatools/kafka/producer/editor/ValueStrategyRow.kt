/*
 * Adds the value strategy combo box to a row and wires ValueStrategyChangeListener to clear the
 * value schema error.
 */
package com.jetbrains.bigdatatools.kafka.producer.editor

import com.intellij.ui.dsl.builder.Row

internal class ValueStrategyRow(private val editor: KafkaProducerEditor) : (Row) -> Unit {
  override fun invoke(row: Row) {
    row.cell(editor.valueStrategyComboBox)
      .onChanged(ValueStrategyChangeListener(editor))
  }
}
