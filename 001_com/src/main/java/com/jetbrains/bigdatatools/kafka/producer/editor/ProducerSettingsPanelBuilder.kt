/*
 * Lays out the producer editor's form on a UI DSL panel: topic, key and value sections, then a
 * collapsible options group. Each row or indent is filled by a separate builder object that is
 * constructed with the shared editor and invoked on that row or panel. The rows appear in the
 * order they are declared here.
 */
package com.jetbrains.bigdatatools.kafka.producer.editor

import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.jetbrains.bigdatatools.kafka.util.KafkaMessagesBundle

class ProducerSettingsPanelBuilder(
  private val editor: KafkaProducerEditor,
) : (Panel) -> Unit {

  override fun invoke(panel: Panel) {
    with(panel) {

      row(KafkaMessagesBundle.message("producer.topics")) {
        TopicComboBoxRowLayout(editor)(this)
      }

      row(KafkaMessagesBundle.message("producer.key")) {
        KeyComboBoxRow(editor)(this)
      }

      indent {
        KeyIndentPanel(editor)(this)
      }

      row {
        KeyFieldRow(editor)(this)
      }

      row {
        KeyJsonFieldRow(editor)(this)
      }

      row(KafkaMessagesBundle.message("producer.value")) {
        ValueComboBoxRow(editor)(this)
      }

      indent {
        ValueIndentPanel(editor)(this)
      }

      row {
        ValueJsonFieldRow(editor)(this)
      }

      // The plain value field is added inline, filling the row's width and taking the resizable
      // column.
      row {
        cell(editor.valueField)
          .align(AlignX.FILL)
          .resizableColumn()
          .onChanged {
            // Editing the value drops the schema error stored by the last send attempt, since that
            // error no longer matches the changed text.
            editor.valueSchemaValidationError = null
          }
      }

      collapsibleGroup(KafkaMessagesBundle.message("producer.title.options")) {
        KafkaProducerCollapsibleGroup(editor)(this)
      }
    }
  }
}
