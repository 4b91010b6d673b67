/*
 * Shows an editable list of library file paths as shell-style text in an expandable field, and
 * that text is the only storage for the list. The files property parses the text into FilePath
 * entries and writes entries back into it. The inline add icon opens a popup with one action per
 * supported file type. Picking one calls addFile, which opens a chooser and appends what the user
 * picks. Tooltip reads and writes are forwarded to the text field, so the panel's tooltip is the
 * field's tooltip.
 */
package com.jetbrains.bigdatatools.databricks.ui.chooser

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.ui.components.fields.ExpandableTextField
import com.intellij.ui.components.fields.ExtendableTextComponent
import com.intellij.util.execution.ParametersListUtil
import com.jetbrains.bigdatatools.databricks.rfs.DatabricksDriver
import com.jetbrains.bigdatatools.databricks.ui.dialog.job.configuration.components.LibraryUtils
import java.awt.BorderLayout
import javax.swing.JPanel

class LibrariesSelector(private val project: Project,
                        val driver: DatabricksDriver,
                        val defaultSelectPath: (FileType) -> String = { "" }) : JPanel(BorderLayout()) {
  val textField = ExpandableTextField()

  init {
    // The action list and popup are built anew on every click of the add icon, so the menu
    // reflects FileType.supportedTypes at click time.
    textField.addExtension(ExtendableTextComponent.Extension.create(AllIcons.General.InlineAdd, AllIcons.General.InlineAddHover, null) {
      val actions = mutableListOf<AnAction>()
      for (fileType in FileType.supportedTypes) {
        object : DumbAwareAction(fileType.title, null, fileType.icon) {
          override fun actionPerformed(e: AnActionEvent) {
            addFile(fileType)
          }
        }.run { actions.add(this) }
      }

      val menu = ActionManager.getInstance().createActionPopupMenu("DatabricksLibrariesSelector", DefaultActionGroup(actions))
      menu.component.show(textField, textField.width, textField.height)
      // Align the popup's right edge with the field, just below it
      val menuOrigin = textField.locationOnScreen
      menu.component.setLocation(menuOrigin.x + textField.width - menu.component.preferredSize.width, menuOrigin.y + textField.height)
    })
  }

  override fun getToolTipText(): String = textField.toolTipText

  override fun setToolTipText(text: String?) {
    textField.toolTipText = text
  }

  internal fun addFile(fileType: FileType) {
    // The chooser opens at the path of the last entry with the same type, if there is one, and
    // otherwise at defaultSelectPath for that type.
    val prevSelectedPath = files.lastOrNull { it.type == fileType }?.asSelectedPath ?: defaultSelectPath(fileType)
    // A null result from the chooser, such as a cancelled selection, leaves the list unchanged.
    val newEntry = commonSelectPath(fileType, prevSelectedPath) ?: return
    // The assignment goes through the setter, which rewrites the whole text field from the parsed
    // list plus the new entry.
    files = files + newEntry
  }

  private fun commonSelectPath(fileType: FileType, prevSelectedPath: String): FilePath? {
    return LibraryUtils.choosePathFromUi(project, driver, fileType, prevSelectedPath)
  }

  var files: List<FilePath>
    get() {
      val values = ParametersListUtil.parse(textField.text)
      // Tokens that fromPathWithScheme maps to null are silently dropped, so they disappear from
      // the text on the next write.
      return values.mapNotNull { FilePath.fromPathWithScheme(it) }
    }
    set(value) {
      // Each entry is written as its type's scheme followed by its path, and join quotes tokens
      // where needed so the getter can parse them back.
      textField.text = ParametersListUtil.join(value.map { it.type.scheme + it.path })
    }
}
