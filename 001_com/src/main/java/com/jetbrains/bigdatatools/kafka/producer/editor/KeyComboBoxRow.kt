/*
 * Puts the editor's key combo box into a row as one plain cell.
 */
package com.jetbrains.bigdatatools.kafka.producer.editor

import com.intellij.ui.dsl.builder.Row

internal class KeyComboBoxRow(private val editor: KafkaProducerEditor) : (Row) -> Unit {
  override fun invoke(row: Row) {
    row.cell(editor.keyComboBox)
  }
}
