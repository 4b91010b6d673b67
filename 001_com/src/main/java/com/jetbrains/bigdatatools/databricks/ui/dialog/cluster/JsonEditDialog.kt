/*
 * A modal project dialog that lets the user edit an object of type T as JSON. It is seeded with
 * the serialized default value. The dialog checks the text again on every edit by deserializing it
 * into clazz. Any parse error is shown as a validation message. Subclasses must call init() from
 * their own init block; the editor field already exists by then because base-class properties are
 * initialized first.
 */
package com.jetbrains.bigdatatools.databricks.ui.dialog.cluster

import com.intellij.json.JsonLanguage
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.EditorTextField
import com.intellij.ui.EditorTextFieldProvider
import com.intellij.ui.components.ActionLink
import com.intellij.ide.BrowserUtil
import com.jetbrains.bigdatatools.common.util.BdtJson
import com.jetbrains.bigdatatools.common.ui.EditorUtils
import com.jetbrains.bigdatatools.common.ui.MigPanel
import com.jetbrains.bigdatatools.common.util.toPresentableText
import com.jetbrains.bigdatatools.databricks.util.DbMessagesBundle

import net.miginfocom.layout.CC

import javax.swing.JComponent

abstract class JsonEditDialog<T>(project: Project, default: T, private val clazz: Class<out T>) : DialogWrapper(project, true,
                                                                                                              DialogWrapper.IdeModalityType.PROJECT) {
  /**
   * The editor is tied to the dialog's disposable so that it is released with the dialog.
   */
  protected val jsonTextArea: EditorTextField = EditorTextFieldProvider.getInstance()
    .getEditorField(JsonLanguage.INSTANCE, project, EditorUtils.viewerEditorCustomizations)
    .apply {
      setDisposedWith(disposable)
      text = BdtJson.toJson(default, true)
      // Each document change triggers validation, so errors follow the user's typing.
      addDocumentListener(object : DocumentListener {
        override fun documentChanged(event: DocumentEvent) {
          this@JsonEditDialog.validate()
        }
      })
    }

  override fun init() {
    // The delay is in milliseconds and limits how often validation reruns during rapid edits.
    validationDelay = 1000
    // Validation runs once before super.init(), so an invalid default is flagged as soon as the
    // dialog opens.
    validate()
    super.init()
  }

  override fun createCenterPanel(): JComponent {
    return MigPanel().apply {
      shortRow(DbMessagesBundle.message("dialog.add.cluster.json.label"),
               ActionLink(DbMessagesBundle.message("dialog.add.cluster.json.label.link.text")) {
                 BrowserUtil.open(DbMessagesBundle.message("dialog.add.cluster.json.label.link.url"))
               })
      add(jsonTextArea,
          CC().spanX().apply {
            growX()
            wrap()
          })
    }
  }

  /**
   * Parses with fromJsonToClassIfCan, unlike doValidate, which uses the throwing fromJsonToClass.
   */
  open val value: T? get() {
    val text = jsonTextArea.text
    return BdtJson.fromJsonToClassIfCan(text, clazz)
  }

  /**
   * Any Throwable from parsing becomes the dialog's error text.
   */
  override fun doValidate(): ValidationInfo? {
    try {
      val text = jsonTextArea.text
      BdtJson.fromJsonToClass(text, clazz)
    }
    catch (t: Throwable) {
      return ValidationInfo(t.toPresentableText())
    }

    // A null return tells DialogWrapper that the JSON is acceptable.
    return null
  }
}
