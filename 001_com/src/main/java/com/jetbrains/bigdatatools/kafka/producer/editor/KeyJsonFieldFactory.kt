/*
 * Builds the JSON text area for the message key. It checks its text through the producer editor's
 * key validator and is disposed with that editor.
 */
package com.jetbrains.bigdatatools.kafka.producer.editor

import com.intellij.openapi.project.Project
import com.intellij.ui.EditorTextField
import com.jetbrains.bigdatatools.common.settings.withValidator
import com.jetbrains.bigdatatools.kafka.common.editor.KafkaEditorUtils

internal class KeyJsonFieldFactory(
  private val project: Project,
  private val owner: KafkaProducerEditor,
) : () -> EditorTextField {
  override fun invoke(): EditorTextField = KafkaEditorUtils.createJsonTextArea(project).withValidator(owner, KeyJsonFieldValidator(owner)).also {
    it.setDisposedWith(owner)
    // Every edit clears the stored key schema error, and passing owner as the parent removes the
    // listener when the editor is disposed.
    it.document.addDocumentListener(KeySchemaErrorResetListener(owner), owner)
  }
}
