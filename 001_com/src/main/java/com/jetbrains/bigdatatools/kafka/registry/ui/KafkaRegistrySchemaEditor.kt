/*
 * Shows a registry schema in one code editor inside a Swing panel, as either JSON or protobuf.
 * setText creates the editor on first use, keeps it when its language already fits, or replaces it
 * with a new one, and then writes the text. The text property reads from whichever editor is
 * current, and gives an empty string before the first setText. The optional change callback is
 * attached to the document of each newly created editor.
 */
package com.jetbrains.bigdatatools.kafka.registry.ui

import com.intellij.json.JsonFileType
import com.intellij.json.JsonLanguage
import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import com.intellij.ui.EditorCustomization
import com.intellij.ui.EditorTextField
import com.intellij.ui.EditorTextFieldProvider
import com.intellij.ui.MonospaceEditorCustomization
import com.jetbrains.bigdatatools.common.ui.doOnChange
import java.awt.BorderLayout
import javax.swing.JPanel

class KafkaRegistrySchemaEditor(private val project: Project, private val onChange: (() -> Unit)? = null) {
  val component = JPanel(BorderLayout())
  val text: String get() = customSchemaEditor?.text ?: ""

  private var customSchemaEditor: EditorTextField? = null

  fun setText(text: String, isJson: Boolean) {
    customSchemaEditor = if (customSchemaEditor == null) {
      createEditor(project, isJson).apply {
        onChange?.let { document.doOnChange(it) }
        component.add(this, BorderLayout.CENTER)
      }
    }
    // Keep the current editor only when its language already matches the requested one
    else if ((customSchemaEditor?.fileType?.name == "protobuf" && !isJson)
             || (customSchemaEditor?.fileType == JsonFileType.INSTANCE && isJson)) {
      customSchemaEditor
    }
    else {
      // The panel is cleared first so that only the new editor is shown in the centre slot.
      createEditor(project, isJson).apply {
        onChange?.let { document.doOnChange(it) }
        component.removeAll()
        component.add(this, BorderLayout.CENTER)
      }
    }

    // The text is written only after any swap, so it lands in the editor that is now displayed.
    customSchemaEditor?.text = text
  }

  private fun createEditor(project: Project, isJson: Boolean): EditorTextField {
    return EditorTextFieldProvider.getInstance().getEditorField(
      if (isJson) JsonLanguage.INSTANCE else Language.findLanguageByID("protobuf") ?: Language.ANY, project,
      listOf(
        EditorCustomization { editor ->
          editor.settings.isLineNumbersShown = false
          editor.settings.isLineMarkerAreaShown = false
          editor.settings.isFoldingOutlineShown = false
          editor.settings.isRightMarginShown = false
          editor.settings.isAdditionalPageAtBottom = false
          editor.settings.isShowIntentionBulb = false
        },
        MonospaceEditorCustomization.getInstance(),
      )).also {
      it.autoscrolls = false
      it.caretPosition = 0
    }
  }
}
