/*
 * Creates the JSON text area used for message values, validated by the editor's validateValue and
 * disposed together with the editor.
 */
package com.jetbrains.bigdatatools.kafka.producer.editor

import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.project.Project
import com.intellij.ui.EditorTextField
import com.jetbrains.bigdatatools.common.settings.withValidator
import com.jetbrains.bigdatatools.kafka.common.editor.KafkaEditorUtils

class ValueJsonFieldFactory(
  private val project: Project,
  private val editor: KafkaProducerEditor,
) : () -> EditorTextField {

  override fun invoke(): EditorTextField {
    return KafkaEditorUtils.createJsonTextArea(project)
      .withValidator(editor, editor::validateValue)
      .also {
        it.setDisposedWith(editor)
      }
      .also {
        // Any edit clears the stored value schema error. Passing the editor as parent disposable
        // removes this listener when the editor is disposed.
        it.document.addDocumentListener(object : DocumentListener {
          override fun documentChanged(event: DocumentEvent) {
            editor.valueSchemaValidationError = null
          }
        }, editor)
      }
  }
}
