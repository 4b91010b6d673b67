/*
 * Provides the Kerberos settings UI built with the IntelliJ UI DSL: a form row for the JAAS config
 * path, a dialog that generates a JAAS entry, and a dialog for choosing an existing entry. The
 * JAAS path is held by BdtKerberosManager, so edits made in the row change which file both dialogs
 * read. The chooser's link opens the generator and adds the returned entry name to its combo box.
 * Failures are reported in a dialog or notification, and the dialog functions then return null.
 */
package com.jetbrains.bigdatatools.common.settings.kerberos

import com.intellij.lang.Language
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogBuilder
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.Disposer
import com.intellij.ui.EditorTextField
import com.intellij.ui.EditorTextFieldProvider
import com.intellij.ui.JBColor
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.TopGap
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.text
import com.intellij.util.ui.UIUtil
import com.jetbrains.bigdatatools.common.rfs.util.RfsNotificationUtils
import com.jetbrains.bigdatatools.common.settings.withEmptyOrFileExistValidator
import com.jetbrains.bigdatatools.common.ui.EditorUtils
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import javax.swing.BorderFactory

object KerberosUiFactory {
  /**
   * Adds a labelled row whose browse field starts with the manager's current JAAS path and accepts
   * only an empty value or an existing file; the optional onChanged callback receives the field's
   * component.
   */
  fun Panel.jaasRow(project: Project?, uiDisposable: Disposable, onChanged: ((TextFieldWithBrowseButton) -> Unit)? = null) {
    row {
      label(MessagesBundle.message("kerberos.settings.jaas.config.in.connection.label"))
      val jaasConfPath = textFieldWithBrowseButton(MessagesBundle.message("kerberos.connection.settings.jaas.select.dialog.title"),
                                                   project = project).align(AlignX.FILL)
      jaasConfPath.text(BdtKerberosManager.getInstance().jaasPath)
      jaasConfPath.withEmptyOrFileExistValidator(uiDisposable, false)

      // Keep the global JAAS path in sync with the field
      jaasConfPath.onChanged {
        val text = jaasConfPath.component.text
        BdtKerberosManager.getInstance().jaasPath = text
        // The callback runs after the manager has been updated, so it already sees the new path as
        // stored.
        onChanged?.invoke(jaasConfPath.component)
      }
    }
  }

  /**
   * @param fixedJaasEntryName - if set, the JAAS entry name is fixed to this value and cannot be edited.
   * @return JAAS entry name
   */
  fun showGenerateJaasDialog(project: Project?, fixedJaasEntryName: String? = null): String? {
    // The stored JAAS file must exist before anything can be generated; if it is missing, an error
    // dialog is shown and null is returned without building the form.
    val jaasPath = BdtKerberosManager.getInstance().jaasPath
    if (!KerberosUtils.isFileExists(jaasPath)) {
      Messages.showErrorDialog(project,
                               MessagesBundle.message("jaas.does.not.exist", jaasPath),
                               MessagesBundle.message("kerberos.dialog.generate.jaas.entry.title"))
      return null
    }

    val builder = DialogBuilder(project)

    builder.apply {
      addOkAction()
      addCancelAction()
      setTitle(MessagesBundle.message("kerberos.dialog.generate.jaas.entry.title"))
    }
    // These are lateinit because they are assigned inside the panel builder lambdas, and each
    // validator reads both the keytab and principal fields; they are only read once input arrives
    // or after the dialog closes.
    lateinit var nameField: JBTextField
    lateinit var principalField: JBTextField
    lateinit var keytabField: TextFieldWithBrowseButton

    builder.setNorthPanel(panel {
      row(MessagesBundle.message("kerberos.connection.settings.jaas.entry.label")) {
        nameField = textField()
          .align(AlignX.FILL)
          .component
          .apply {
            // A fixed name is filled in and made read-only; otherwise an editable default name is
            // offered.
            if (fixedJaasEntryName != null) {
              text = fixedJaasEntryName
              isEditable = false
            }
            else {
              text = "BigDataToolsKerberos"
            }
          }
      }

      row(MessagesBundle.message("kerberos.connection.settings.keytab.label")) {
        // The keytab and principal fields run the same pair check on input, so editing either one
        // re-evaluates both together.
        keytabField = textFieldWithBrowseButton(MessagesBundle.message("kerberos.connection.settings.keytab.select.dialog.title"),
                                                project = project)
          .validationOnInput { validateKeytabPrincipal(principalField, keytabField) }
          .align(AlignX.FILL)
          .component
      }.topGap(TopGap.MEDIUM)

      row(MessagesBundle.message("kerberos.settings.principal.label")) {
        principalField = textField()
          .validationOnInput { validateKeytabPrincipal(principalField, keytabField) }
          .align(AlignX.FILL)
          .component
          .apply {
            // The principal is prefilled from the stored credentials' user name, or left empty
            // when there are no credentials.
            text = BdtKerberosManager.getInstance().credentials?.userName ?: ""
            emptyText.setText(MessagesBundle.message("kerberos.settings.principal.empty"))
          }
      }

      row { comment(MessagesBundle.message("kerberos.settings.jaas.entry.keytab.and.principal.use.together")) }
    })
    val isOk = builder.showAndGet()
    // Cancelling the form returns null and writes nothing.
    if (!isOk) return null

    try {
      // Only the name is trimmed; the keytab path and principal are passed exactly as typed, and
      // the returned text is what the result dialog displays.
      val jaasEntryText = KerberosUtils.insertJaasEntry(nameField.text.trim(), keytabField.text, principalField.text)

      val resultBuilder = DialogBuilder(project)

      resultBuilder.apply {
        setTitle(MessagesBundle.message("kerberos.settings.jaas.entry.generated.title"))
        addOkAction()
        // A fresh disposable registered with the result dialog owns the editor, so the editor is
        // released together with that dialog.
        val uiDisposable = Disposer.newDisposable()
        addDisposable(uiDisposable)
        // The editor needs a project, so the default project is used when none was given.
        setCenterPanel(createJAASEditor(project ?: ProjectManager.getInstance().defaultProject, uiDisposable, jaasEntryText))
      }.showAndGet()
      // The result dialog offers only OK, so its outcome is ignored and the trimmed entry name is
      // returned.
      return nameField.text.trim()
    }
    catch (t: Throwable) {
      // Any throwable raised while inserting or showing the entry becomes a notification, and the
      // caller gets null.
      RfsNotificationUtils.showExceptionMessage(project, t, MessagesBundle.message("kerberos.dialog.generate.jaas.entry.title"))
      return null
    }
  }

  private fun createJAASEditor(project: Project, uiDisposable: Disposable, text: String): EditorTextField {
    // Uses the JavaScript language for highlighting when it is registered, and Language.ANY
    // otherwise.
    val editorField = EditorTextFieldProvider.getInstance()
      .getEditorField(Language.findLanguageByID("JavaScript") ?: Language.ANY, project,
                      EditorUtils.viewerEditorCustomizations)
    editorField.setDisposedWith(uiDisposable)

    editorField.text = text
    // The generated text is shown for viewing only and cannot be edited.
    editorField.document.setReadOnly(true)
    editorField.putClientProperty(UIUtil.KEEP_BORDER_SIDES, 15)
    editorField.border = BorderFactory.createLineBorder(JBColor.border())
    return editorField
  }

  fun showChooseJaasEntryDialog(project: Project?): String? {
    return try {
      val entries = KerberosUtils.parseJaasEntries()
      // An empty list only triggers an error message; the dialog still opens with an empty combo,
      // so an entry can be generated through the link.
      if (entries.isEmpty()) {
        Messages.showErrorDialog(project,
                                 MessagesBundle.message("kerberos.choose.kerberos.entry.dialog.error.empty"),
                                 MessagesBundle.message("kerberos.choose.kerberos.entry.dialog.title"))
      }

      val builder = DialogBuilder(project)

      builder.apply {
        addOkAction()
        addCancelAction()
        setTitle(MessagesBundle.message("kerberos.choose.kerberos.entry.dialog.title"))
      }

      lateinit var entryBox: ComboBox<String>
      builder.setNorthPanel(panel {
        row(MessagesBundle.message("kerberos.choose.kerberos.entry.dialog.label")) {
          entryBox = comboBox(entries).apply {
            // Preselects the first entry; with no entries, firstOrNull yields null and nothing is
            // selected.
            component.selectedItem = entries.firstOrNull()
          }.component
        }
        row {
          link(MessagesBundle.message("kerberos.generate.link.title")) {
            // The generator is opened without a fixed name; a returned name is appended and
            // selected even when the combo already lists it.
            val entryName = showGenerateJaasDialog(project)
            if (entryName != null) {
              entryBox.addItem(entryName)
              entryBox.selectedItem = entryName
            }
          }
        }
      })
      val isOk = builder.showAndGet()
      // OK returns the selection if it is a String, and null when nothing is selected; Cancel
      // returns null.
      if (isOk) entryBox.selectedItem as? String else null
    }
    catch (t: Throwable) {
      // Exceptions from parsing or from building the dialog show their message in an error dialog
      // and yield null.
      Messages.showErrorDialog(project,
                               t.message,
                               MessagesBundle.message("kerberos.choose.kerberos.entry.dialog.title"))
      null
    }
  }

  /**
   * Keytab and principal must be filled in together, and whitespace-only text counts as empty:
   * both blank or both set returns null, while a principal "user@REALM" with a blank keytab
   * returns the error.
   */
  private fun validateKeytabPrincipal(principalField: JBTextField, keytabField: TextFieldWithBrowseButton): ValidationInfo? {
    val principalIsEmpty = principalField.text.isBlank()
    val keytabIsEmpty = keytabField.text.isBlank()
    return if (principalIsEmpty != keytabIsEmpty)
      ValidationInfo(MessagesBundle.message("kerberos.settings.jaas.entry.keytab.and.principal.use.together.error"))
    else null
  }
}
