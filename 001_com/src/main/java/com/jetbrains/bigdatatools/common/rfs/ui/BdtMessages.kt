/*
 * Shows modal text-input dialogs built on the platform DialogBuilder. The lambda overload wraps a
 * validation function in an InputValidatorEx and delegates to the builder overload. That overload
 * lays out a labelled field and an optional small grey description, and ties validation to the OK
 * button. The move dialog builds on both to turn the typed text into a driver path, and each
 * function returns null when the user cancels.
 */
package com.jetbrains.bigdatatools.common.rfs.ui

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogBuilder
import com.intellij.openapi.ui.InputValidatorEx
import com.intellij.ui.JBColor
import com.intellij.ui.components.JBLabel
import com.intellij.util.ui.UI
import com.intellij.util.ui.UIUtil
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.settings.buildValidator
import com.jetbrains.bigdatatools.common.settings.registerValidator
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.bigdatatools.ui.doOnChange
import javax.swing.JTextField
import kotlin.math.max
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.Nls.Capitalization.Sentence
import org.jetbrains.annotations.Nls.Capitalization.Title

object BdtMessages {
  fun showInputDialogWithDescription(project: Project?, @Nls(capitalization = Title) title: String,
                                     @Nls(capitalization = Sentence) label: String,
                                     @Nls(capitalization = Sentence) description: String?,
                                     initialValue: String = "", validation: (String) -> String? = { null }): String? {
    // Any non-null error text counts as invalid, so checkInput and canClose always agree with
    // getErrorText. The default validation returns null, so every input passes.
    return showInputDialogWithDescription(project, title, label, description, initialValue, object : InputValidatorEx {
      override fun getErrorText(inputString: String): String? {
        return validation(inputString)
      }

      override fun checkInput(inputString: String): Boolean {
        return getErrorText(inputString) == null
      }

      override fun canClose(inputString: String): Boolean {
        return getErrorText(inputString) == null
      }
    })
  }

  fun showInputDialogWithDescription(project: Project?, @Nls(capitalization = Title) title: String,
                                     @Nls(capitalization = Sentence) label: String,
                                     @Nls(capitalization = Sentence) description: String?,
                                     initialValue: String = "", validator: InputValidatorEx? = null): String? {
    val builder = DialogBuilder(project)

    // The width in columns is at least 15 and grows with the initial value; for example, a
    // 40-character initial path gives 40 columns.
    val input = JTextField(max(initialValue.length, 15))
    builder.addOkAction()
    builder.addCancelAction()

    with(builder) {
      setTitle(title)
      setNorthPanel(UI.PanelFactory.panel(input).withLabel(label).createPanel())

      description?.let { description ->
        val label = JBLabel(description).apply {
          font = UIUtil.getLabelFont(UIUtil.FontSize.SMALL)
          foreground = JBColor.GRAY
        }
        setCenterPanel(UI.PanelFactory.panel(label).withLabel("").createPanel());
      }

      setPreferredFocusComponent(input)

      validator?.let {
        // OK starts disabled when a validator is given. The change listener below re-enables it
        // from canClose on each edit, while the registered validator shows getErrorText for the
        // current text.
        builder.setOkActionEnabled(false)
        registerValidator(builder, buildValidator(input, getText = { input.text }, validate = { text -> it.getErrorText(text) }), input)
        input.doOnChange {
          builder.okActionEnabled(it.canClose(input.text))
        }
      }
    }

    input.text = initialValue
    // The whole initial value is selected, so the first keystroke replaces it rather than
    // appending to it.
    input.selectAll()

    // showAndGet is true only when the dialog closes through OK; otherwise the result is null.
    return if (builder.showAndGet()) {
      input.text
    }
    else null
  }

  /**
   * Asks for the new path of the files, starting from the target folder and the (first) file's name; the validator checks
   * the path as typed. Null when cancelled.
   */
  fun showMoveDialog(project: Project?, files: List<FileInfo>, targetFolder: FileInfo, validator: InputValidatorEx): RfsPath? {
    // An empty list returns null without showing a dialog, and only the first file's name seeds
    // the suggested path.
    val file = files.firstOrNull() ?: return null
    // The folder string and the file name are concatenated directly, so the suggestion is a child
    // path only if this representation ends with a separator.
    val folder = targetFolder.path.stringRepresentation()
    val title = MessagesBundle.message("rfs.move.dialog.title")
    val newPath = showInputDialogWithDescription(project, title, MessagesBundle.message("rfs.move.dialog.label"), null,
                                                 folder + file.name, validator) ?: return null
    // Trailing slashes are stripped and one is added back for directories only. For example,
    // "/data/logs//" for a directory becomes "/data/logs/", and "/data/a.txt/" for a file becomes
    // "/data/a.txt".
    return targetFolder.driver.createRfsPath(newPath.trimEnd('/') + if (file.isDirectory) "/" else "")
  }
}
