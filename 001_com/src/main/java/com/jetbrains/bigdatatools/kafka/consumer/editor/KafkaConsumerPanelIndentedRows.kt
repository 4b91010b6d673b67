/*
 * Adds two rows of key schema settings: registry type, subject and schema id controls first, then
 * a custom schema component below them.
 */
package com.jetbrains.bigdatatools.kafka.consumer.editor

import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.Panel

internal class KafkaConsumerPanelIndentedRows(private val kafkaPanel: KafkaConsumerPanel) : (Panel) -> Unit {
  override fun invoke(indent: Panel) {
    indent.row {
      cell(kafkaPanel.key.registryType)
      cell(kafkaPanel.key.subjectComboBox)
      cell(kafkaPanel.key.schemaIdField)
    }
    indent.row {
      // FILL together with resizableColumn and resizableRow lets the schema component take spare
      // width and height.
      cell(kafkaPanel.key.customSchemaPanel.component).align(Align.FILL).resizableColumn()
    }.resizableRow()
  }
}
