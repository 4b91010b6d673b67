/*
 * Shows a value as read-only JSON in a project-modal dialog. The constructor builds an embedded
 * JSON editor, fills it with the value (strings as-is, other objects pretty-printed by Gson),
 * locks the document and only then calls init(), which leads to createCenterPanel wrapping that
 * editor.
 */
package com.jetbrains.bigdatatools.common.ui

import com.google.gson.GsonBuilder
import com.intellij.json.JsonLanguage
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.EditorCustomization
import com.intellij.ui.EditorTextField
import com.intellij.ui.EditorTextFieldProvider
import com.intellij.ui.MonospaceEditorCustomization
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import java.awt.BorderLayout
import java.awt.Dimension
import javax.swing.JComponent
import javax.swing.JPanel
import kotlin.math.max
import kotlin.math.min

class BdtJsonInfoDialog(project: Project, name: String, default: Any) : DialogWrapper(project, true, IdeModalityType.PROJECT) {
  private val jsonTextArea: EditorTextField

  override fun getDimensionServiceKey(): String {
    return  "com.jetbrains.bigdatatools.common.ui.json.info.dialog.bounds"
  }

  override fun createCenterPanel(): JComponent {
    val panel = JPanel(BorderLayout())
    panel.add(jsonTextArea, BorderLayout.CENTER)

    val preferredSize = panel.getPreferredSize()
    // Clamps the preferred size to 350..800 wide and 400..600 tall, so a 1200x100 preferred size
    // becomes 800x400.
    panel.setPreferredSize(Dimension(min(800, (max(350, preferredSize.width))),
                                    min(600, (max(400, preferredSize.height)))
    ))
    return panel
  }


  init {
    val editorFieldComponent = EditorTextFieldProvider.getInstance().getEditorField(JsonLanguage.INSTANCE, project,
      listOf(
        EditorCustomization { editor: EditorEx ->
          editor.settings.isLineNumbersShown = false
          editor.settings.isLineMarkerAreaShown = false
          editor.settings.isFoldingOutlineShown = false
          editor.settings.isRightMarginShown = false
          editor.settings.isAdditionalPageAtBottom = false
          editor.settings.isShowIntentionBulb = false
        },
        MonospaceEditorCustomization.getInstance()))
    // Ties the editor's lifetime to the dialog's disposable, so the editor is released with the
    // dialog.
    editorFieldComponent.setDisposedWith(this.disposable)
    editorFieldComponent.setAutoscrolls(false)
    val gson = GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create()
    // A String is shown verbatim even if it is not JSON. Other values are serialized without HTML
    // escaping, so characters like < stay literal.
    val text: String = if (default is String) default else gson.toJson(default)
    editorFieldComponent.setText(text)
    editorFieldComponent.getDocument().setReadOnly(true)
    editorFieldComponent.setCaretPosition(0)

    this.jsonTextArea = editorFieldComponent
    // Must come after jsonTextArea is assigned, because init() builds the center panel that reads
    // it.
    this.init()

    setTitle(MessagesBundle.message("dialog.json.desc", name))
  }
}
