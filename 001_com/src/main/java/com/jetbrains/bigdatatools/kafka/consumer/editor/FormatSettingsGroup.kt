/*
 * Builds the key and value format sections inside a group. The consumer panel supplies the key
 * rows, while the value rows are laid out here with a type combo, a registry, subject and schema
 * id row, and a custom schema editor.
 */
package com.jetbrains.bigdatatools.kafka.consumer.editor

import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.Panel
import com.jetbrains.bigdatatools.kafka.util.KafkaMessagesBundle

class FormatSettingsGroup(private val panel: KafkaConsumerPanel) : (Panel) -> Unit {
  override fun invoke(group: Panel) {
    with(group) {
      row(KafkaMessagesBundle.message("settings.format.key")) { panel.keyFormatCells(this) }
      indent { panel.keyFormatIndent(this) }


      row(KafkaMessagesBundle.message("settings.format.value")) { cell(panel.value.typeComboBox) }
      indent {
        row {
          cell(panel.value.registryType)
          cell(panel.value.subjectComboBox)
          cell(panel.value.schemaIdField)
        }
        row {
          // Marked resizableRow, this row takes the group's spare vertical space.
          cell(panel.value.customSchemaPanel.component).align(Align.FILL).resizableColumn()
        }.resizableRow()
      }
    }
  }
}
