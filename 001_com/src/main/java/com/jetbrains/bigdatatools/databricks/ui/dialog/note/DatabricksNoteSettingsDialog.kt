/*
 * Dialog that lets the user change a notebook's default language. It reads the current value
 * through DbNoteMapper's dbDefaultLanguage extension to preselect the combo box. It writes the
 * choice back only when OK is pressed, so Cancel leaves the note untouched.
 */
package com.jetbrains.bigdatatools.databricks.ui.dialog.note

import com.intellij.bigdatatools.notebooks.core.api.editor.NotebookEditor
import com.intellij.bigdatatools.notebooks.core.impl.nbformat.BasicNotebookImpl
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogWrapper
import com.jetbrains.bigdatatools.common.ui.CustomListCellRenderer
import com.jetbrains.bigdatatools.common.ui.MigPanel
import com.jetbrains.bigdatatools.databricks.model.DbNoteLanguage
import com.jetbrains.bigdatatools.databricks.note.executor.DbNoteMapper
import com.jetbrains.bigdatatools.databricks.util.DbMessagesBundle

class DatabricksNoteSettingsDialog(noteEditor: NotebookEditor) : DialogWrapper(noteEditor.project, true, IdeModalityType.PROJECT) {
  /**
   * The cast throws ClassCastException unless the editor's note is a BasicNotebookImpl.
   */
  private val note = noteEditor.note as BasicNotebookImpl

  private val languageComboBox = ComboBox(DbNoteLanguage.values()).apply {
    // Each DbNoteLanguage is shown by its presentable text rather than its enum name.
    renderer = CustomListCellRenderer { it.presentable }
    selectedItem = with(DbNoteMapper) { note.dbDefaultLanguage }
  }

  init {
    title = DbMessagesBundle.message("dialog.notebook.settings.title")
    init()
  }

  override fun createCenterPanel(): MigPanel = MigPanel().apply {
    row(DbMessagesBundle.message("dialog.notebook.settings.default.language"), languageComboBox)
  }

  override fun doOKAction() {
    // The write happens inside performModification, before super closes the dialog.
    note.performModification {
      with(DbNoteMapper) { note.dbDefaultLanguage = languageComboBox.item }
    }
    super.doOKAction()
  }
}
