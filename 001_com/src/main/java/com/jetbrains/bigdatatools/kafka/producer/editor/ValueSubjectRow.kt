/*
 * Adds the value subject combo box to a row, clears the value schema error when it changes, and
 * stretches it to fill the row.
 */
package com.jetbrains.bigdatatools.kafka.producer.editor

import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Row

internal class ValueSubjectRow(private val editor: KafkaProducerEditor) : (Row) -> Unit {
  override fun invoke(row: Row) {
    row.cell(editor.valueSubjectComboBox)
      .onChanged(ValueSubjectChangeListener(editor))
      .align(AlignX.FILL).resizableColumn()
  }
}
