/*
 * Adds the key strategy combo box to a row and wires KeyStrategyChangeListener to clear the key
 * schema error.
 */
package com.jetbrains.bigdatatools.kafka.producer.editor

import com.intellij.ui.dsl.builder.Row

internal class KeyStrategyRow(private val editor: KafkaProducerEditor) : (Row) -> Unit {
  override fun invoke(row: Row) {
    row.cell(editor.keyStrategyComboBox)
      .onChanged(KeyStrategyChangeListener(editor))
  }
}
