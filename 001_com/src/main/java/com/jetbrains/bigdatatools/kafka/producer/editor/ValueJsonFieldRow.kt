/*
 * Adds the editor's value JSON field to a row, where it fills the width and takes extra column
 * space.
 */
package com.jetbrains.bigdatatools.kafka.producer.editor

import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Row

internal class ValueJsonFieldRow(private val editor: KafkaProducerEditor) : (Row) -> Unit {
  override fun invoke(row: Row) {
    row.cell(editor.valueJsonField).align(AlignX.FILL).resizableColumn()
  }
}
