/*
 * Resets the editor's key schema validation error to null whenever the key subject selection
 * changes; the combo box argument goes unused.
 */
package com.jetbrains.bigdatatools.kafka.producer.editor

import com.intellij.openapi.ui.ComboBox
import com.jetbrains.bigdatatools.kafka.common.models.SubjectInEditor

internal class KeySubjectChangeListener(private val editor: KafkaProducerEditor) : (ComboBox<SubjectInEditor>) -> Unit {
  override fun invoke(it: ComboBox<SubjectInEditor>) {
    editor.keySchemaValidationError = null
  }
}
