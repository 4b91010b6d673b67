package com.jetbrains.bigdatatools.kafka.producer.editor

import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.jetbrains.bigdatatools.kafka.util.KafkaMessagesBundle

/**
 * Builds the producer form. Rows appear in the order they are added here, so moving a call moves
 * that part of the form.
 */
class ProducerSettingsPanelBuilder(
  private val editor: KafkaProducerEditor,
) : (Panel) -> Unit {

  override fun invoke(panel: Panel) {
    with(panel) {

      row(KafkaMessagesBundle.message("producer.topics")) {
        ProducerSettingsPart1(editor).apply()
      }

      row(KafkaMessagesBundle.message("producer.key")) {
        ProducerSettingsPart2(editor).apply()
      }

      indent {
        ProducerSettingsPart3(editor).apply()
      }

      row {
        ProducerSettingsPart4(editor).apply()
      }

      row {
        ProducerSettingsPart5(editor).apply()
      }

      row(KafkaMessagesBundle.message("producer.value")) {
        ProducerSettingsPart6(editor).apply()
      }

      indent {
        ProducerSettingsPart7(editor).apply()
      }

      row {
        ProducerSettingsPart8(editor).apply()
      }

      row {
        cell(editor.valueField)
          .align(AlignX.FILL)
          .resizableColumn()
          .onChanged {
            // Editing the value drops the schema error left by the last send attempt.
            editor.valueSchemaValidationError = null
          }
      }

      collapsibleGroup(KafkaMessagesBundle.message("producer.title.options")) {
        ProducerSettingsPart10(editor).apply()
      }
    }
  }
}
