/*
 * Adds the key subject combo box to a row, clears the key schema error when it changes, and
 * stretches it to fill the row.
 */
package com.jetbrains.bigdatatools.kafka.producer.editor

import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Row

internal class KeySubjectRow(private val editor: KafkaProducerEditor) : (Row) -> Unit {
  override fun invoke(row: Row) {
    row.cell(editor.keySubjectComboBox)
      .onChanged(KeySubjectChangeListener(editor))
      .align(AlignX.FILL).resizableColumn()
  }
}
