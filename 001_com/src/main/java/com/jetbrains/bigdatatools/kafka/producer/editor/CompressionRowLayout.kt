/*
 * Places the producer editor's compression combo box into a UI DSL row, stretched horizontally to
 * fill a resizable column.
 */
package com.jetbrains.bigdatatools.kafka.producer.editor

import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Row

internal class CompressionRowLayout(
  private val editor: KafkaProducerEditor,
) : (Row) -> Unit {
  override fun invoke(row: Row) {
    row.cell(editor.compressionComboBox).align(AlignX.FILL).resizableColumn()
  }
}
