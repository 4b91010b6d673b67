/*
 * Provides a text field with a browse button for a library path written with its scheme prefix.
 * Browsing opens a popup with DBFS and Upload actions. Each one calls
 * LibraryUtils.choosePathFromUi and writes the chosen FilePath back as text. Every read of value
 * parses the current text again, so typed edits count.
 */
package com.jetbrains.bigdatatools.databricks.ui.chooser

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.jetbrains.bigdatatools.databricks.rfs.DatabricksDriver
import com.jetbrains.bigdatatools.databricks.ui.dialog.job.configuration.components.LibraryUtils

import java.awt.BorderLayout

import javax.swing.JComponent
import javax.swing.JPanel

class JarSelector(
  private val project: Project,
  val driver: DatabricksDriver,
  private val defaultValue: FilePath
) : JPanel(BorderLayout()) {

  /**
   * The initial text is scheme plus path. The value getter parses it back by scheme prefix, so
   * it reads as the same type.
   */
  private val pathField = TextFieldWithBrowseButton { innerSelectFile() }.also {
    it.text = "${defaultValue.type.scheme}${defaultValue.path}"
  }

  private var file: FilePath?
    get() {
      // Blank text gives null, and other text is trimmed before parsing; for example "
      // dbfs:/a.jar" becomes DBFS with path "/a.jar".
      return if (pathField.text.isNotBlank()) FilePath.fromPathWithScheme(pathField.text.trim()) else null
    }
    set(value) {
      // Null clears the field.
      pathField.textField.text = if (value != null) "${value.type.scheme}${value.path}" else ""
    }

  override fun getToolTipText(): String = pathField.toolTipText

  override fun setToolTipText(text: String?) {
    pathField.toolTipText = text
  }

  val value: FilePath?
    get() = file

  fun getComponent(): JComponent = pathField

  private fun innerSelectFile() {
    val actions = ArrayList<DumbAwareAction>()
    // Only DBFS and Upload are offered here.
    for (fileType in listOf(FileType.DBFS, FileType.UPLOAD)) {
      actions.add(object : DumbAwareAction(fileType.title, null, fileType.icon) {
        override fun actionPerformed(e: AnActionEvent) {
          file = LibraryUtils.choosePathFromUi(project, driver, fileType, pathField.text)
        }
      })
    }
    val popupMenu = ActionManager.getInstance().createActionPopupMenu("DatabricksLibrariesSelector", DefaultActionGroup(actions))
    // The menu is shown first and then moved so its right edge lines up with the field's right
    // edge, just below it. locationOnScreen needs the field to be on screen.
    popupMenu.component.show(pathField, pathField.width, pathField.height)
    val pointOnScreen = pathField.locationOnScreen
    popupMenu.component.setLocation(pointOnScreen.x + pathField.width - popupMenu.component.preferredSize.width,
                                    pointOnScreen.y + pathField.height)
  }
}
