/*
 * Resets the editor's value schema validation error to null whenever the value subject selection
 * changes; the combo box argument goes unused.
 */
package com.jetbrains.bigdatatools.kafka.producer.editor

import com.intellij.openapi.ui.ComboBox
import com.jetbrains.bigdatatools.kafka.common.models.SubjectInEditor

internal class ValueSubjectChangeListener(private val editor: KafkaProducerEditor) : (ComboBox<SubjectInEditor>) -> Unit {
  override fun invoke(it: ComboBox<SubjectInEditor>) {
    editor.valueSchemaValidationError = null
  }
}
