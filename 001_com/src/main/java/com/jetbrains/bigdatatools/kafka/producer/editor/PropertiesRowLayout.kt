/*
 * Places the Swing component held by the editor's properties component into a UI DSL row,
 * stretched horizontally to fill a resizable column.
 */
package com.jetbrains.bigdatatools.kafka.producer.editor

import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Row

internal class PropertiesRowLayout(
  private val editor: KafkaProducerEditor,
) : (Row) -> Unit {
  override fun invoke(row: Row) {
    row.cell(editor.propertiesComponent.component).align(AlignX.FILL).resizableColumn()
  }
}
