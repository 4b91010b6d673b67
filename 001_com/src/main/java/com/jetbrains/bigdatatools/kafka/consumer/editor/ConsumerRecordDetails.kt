/*
 * Shows a `Result` from the output table as text in a read-only, wrapping text area. `keyType` and
 * `valueType` are set by the caller before each `show` and decide how the key and value are
 * formatted. A null result clears the text and a failure shows the exception's `toString`. A
 * success that does not hold a `ConsumerRecord` also shows empty text.
 */
package com.jetbrains.bigdatatools.kafka.consumer.editor

import com.intellij.openapi.project.Project
import com.intellij.ui.components.JBScrollPane
import com.jetbrains.bigdatatools.kafka.common.editor.KafkaEditorUtils
import com.jetbrains.bigdatatools.kafka.common.models.FieldType
import org.apache.kafka.clients.consumer.ConsumerRecord
import javax.swing.JTextArea

/**
 * The selected output row in full: key, value and headers of a record, or the error of a failed read.
 */
class ConsumerRecordDetails(val project: Project, private val panel: KafkaConsumerPanel) {
  var keyType: FieldType = FieldType.STRING
  var valueType: FieldType = FieldType.STRING
  private val text = JTextArea().apply {
    isEditable = false
    lineWrap = true
  }
  val component = JBScrollPane(text)

  fun show(result: Result<*>?) {
    val record = result?.getOrNull() as? ConsumerRecord<*, *>
    text.text = when {
      result == null -> ""
      record == null -> result.exceptionOrNull()?.toString().orEmpty()
      else -> buildString {
        appendLine("topic: ${record.topic()}, partition: ${record.partition()}, offset: ${record.offset()}")
        appendLine("key: ${KafkaEditorUtils.getValueAsString(keyType, record.key())}")
        appendLine("value: ${KafkaEditorUtils.getValueAsString(valueType, record.value())}")
        // Each header gets its own line, with its value decoded in the platform default charset; a
        // null value prints as empty.
        record.headers().forEach { appendLine("header ${it.key()}: ${String(it.value() ?: ByteArray(0))}") }
      }
    }
    // Moves the caret to the start so the view scrolls back to the top for each new record.
    text.caretPosition = 0
  }
}
