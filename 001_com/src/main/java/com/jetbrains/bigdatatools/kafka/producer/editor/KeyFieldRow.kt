/*
 * Adds the key text field so it fills and resizes its column, and clears the key schema error on
 * every edit through KeyFieldChangeListener.
 */
package com.jetbrains.bigdatatools.kafka.producer.editor

import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Row

internal class KeyFieldRow(private val editor: KafkaProducerEditor) : (Row) -> Unit {
  override fun invoke(row: Row) {
    row.cell(editor.keyField).align(AlignX.FILL).resizableColumn()
      .onChanged(KeyFieldChangeListener(editor))
  }
}
