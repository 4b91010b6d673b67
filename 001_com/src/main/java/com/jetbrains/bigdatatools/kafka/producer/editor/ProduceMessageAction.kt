/*
 * Sends one record to the selected topic from the editor's current key and value inputs, then
 * appends the result to the editor's output list. An error while building either field is stored
 * on the editor instead of being thrown. Sending happens only when both fields build, and the
 * input fields are revalidated afterwards whether or not building failed.
 */
package com.jetbrains.bigdatatools.kafka.producer.editor

import com.jetbrains.bigdatatools.common.settings.revalidateComponent
import com.jetbrains.bigdatatools.util.invokeLater
import com.jetbrains.bigdatatools.kafka.common.models.FieldType
import com.jetbrains.bigdatatools.kafka.common.models.ProducerField
import com.jetbrains.bigdatatools.kafka.producer.models.AcksType
import com.jetbrains.bigdatatools.kafka.producer.models.RecordCompression

class ProduceMessageAction(
  private val editor: KafkaProducerEditor,
  private val selectedTopicName: String,
) : () -> Unit {

  override fun invoke() {
    editor.apply {
      // Clean up schema validation error messages for Key / Value
      keySchemaValidationError = null
      // Any exception is captured here, including a failed cast of the combo item or one thrown by
      // getSchemaFor. This lets the value field still be built and checked in the same pass.
      val key = runCatching {
        ProducerField(
          type = keyComboBox.item as FieldType,
          value = this.key,
          strategy = keyStrategyComboBox.item,
          schema = getSchemaFor(isKeySchema = true),
        )
      }.onFailure {
        keySchemaValidationError = it
      }.getOrNull()
      valueSchemaValidationError = null
      val value = runCatching {
        ProducerField(
          type = valueComboBox.item as FieldType,
          value = this.value,
          strategy = valueStrategyComboBox.item,
          schema = getSchemaFor(isKeySchema = false),
        )
      }.onFailure {
        valueSchemaValidationError = it
      }.getOrNull()

      // If either field failed, nothing is sent, but the revalidation in the also block below
      // still runs.
      if (key != null && value != null) {
        val result = producerClient.sentMessage(
          topic = selectedTopicName,
          key = key,
          value = value,
          headers = propertiesComponent.properties,
          recordCompression = compressionComboBox.item as RecordCompression,
          acks = acksComboBox.item as AcksType,
          enableIdempotence = idempotenceCheckBox.isSelected,
          forcePartition = (forcePartitionField.value as Number).toInt(),
        )

        // The send itself runs on the calling thread; only the list update is posted through
        // invokeLater.
        invokeLater {
          outputModel.addElement(result)
        }
      }
    }.also {
      // Refresh the validation state of all input fields
      revalidateComponent(editor.keyField)
      revalidateComponent(editor.valueField)
      revalidateComponent(editor.keyJsonField)
      revalidateComponent(editor.valueJsonField)
    }
  }
}
