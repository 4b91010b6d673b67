package com.jetbrains.bigdatatools.kafka.common.editor

import com.intellij.json.JsonLanguage
import com.intellij.openapi.project.Project
import com.intellij.ui.EditorTextField
import com.intellij.ui.EditorTextFieldProvider
import com.intellij.ui.MonospaceEditorCustomization
import com.jetbrains.bigdatatools.kafka.common.models.FieldType
import java.util.Base64

object KafkaEditorUtils {
  /**
   * The text shown for a received key or value; bytes show as Base64 and Avro records as their JSON.
   */
  fun getValueAsString(type: FieldType, value: Any?): String = when {
    value == null -> ""
    type == FieldType.BASE64 && value is ByteArray -> Base64.getEncoder().encodeToString(value)
    else -> value.toString()
  }

  fun createJsonTextArea(project: Project): EditorTextField =
    EditorTextFieldProvider.getInstance().getEditorField(JsonLanguage.INSTANCE, project, listOf(MonospaceEditorCustomization.getInstance()))
}
