/*
 * A project-modal dialog that asks for a package and a repository and returns them as a
 * PackageRepo through value. Both fields are prefilled from defaultValue, or left empty when it is
 * null.
 */
package com.jetbrains.bigdatatools.databricks.ui.chooser

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.util.NlsContexts
import com.jetbrains.bigdatatools.common.ui.MigPanel
import com.jetbrains.bigdatatools.databricks.model.PackageRepo
import com.jetbrains.bigdatatools.databricks.util.DbMessagesBundle
import javax.swing.JComponent
import javax.swing.JTextField

class PackageSelectDialog(project: Project, @NlsContexts.DialogTitle dialogTitle: String, defaultValue: PackageRepo?)
  : DialogWrapper(project, true, IdeModalityType.PROJECT) {
  private val panel = MigPanel()
  private val packageField = JTextField(defaultValue?.packagePath ?: "")
  private val repoField = JTextField(defaultValue?.repo ?: "")

  init {
    title = dialogTitle
    // init() builds the dialog and calls createCenterPanel, so it runs after the fields exist and
    // the title is set.
    init()
  }

  override fun createCenterPanel(): JComponent {
    panel.row(DbMessagesBundle.message("package.dialog.package"), packageField)
    panel.row(DbMessagesBundle.message("package.dialog.repo"), repoField)
    return panel
  }

  /**
   * Each read builds a new PackageRepo from the current field text, so empty fields give empty
   * strings, not null.
   */
  val value: PackageRepo get() =
    PackageRepo(packageField.text, repoField.text)
}
