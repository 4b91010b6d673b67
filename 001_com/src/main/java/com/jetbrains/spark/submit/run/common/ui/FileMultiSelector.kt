/*
 * Keeps a list of file paths as editable text in a text field, with an inline add button that asks
 * a subclass to pick a file of a chosen type. The field's text is the only state: `files` parses
 * it into FilePath values when read and rewrites it when assigned. Adding a file reads the list,
 * appends the pick and writes the whole text back. With one file type the button opens the picker
 * directly; with several it first shows a popup menu of types.
 */
package com.jetbrains.spark.submit.run.common.ui

import com.intellij.execution.ExecutionBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.ui.components.fields.ExpandableTextField
import com.intellij.ui.components.fields.ExtendableTextComponent
import com.intellij.util.execution.ParametersListUtil
import com.jetbrains.spark.submit.model.FilePath
import com.jetbrains.spark.submit.model.FileType
import javax.swing.JLabel

abstract class FileMultiSelector(
    protected val project: Project,
    private val fileTypes: List<FileType>,
    label: String,
    protected val dialogTitle: String
) {
    val textField = ExpandableTextField()
    val label = JLabel(label)

    init {
        textField.addExtension(
            ExtendableTextComponent.Extension.create(
                AllIcons.General.InlineAdd,
                AllIcons.General.InlineAddHover,
                ExecutionBundle.message("insert.macros")
            ) {
                if (fileTypes.size == 1) {
                    addFile(fileTypes.first())
                } else {
                    val actions = fileTypes.map { fileType ->
                        object : DumbAwareAction(fileType.title, null, fileType.icon) {
                            override fun actionPerformed(e: AnActionEvent) {
                                addFile(fileType)
                            }
                        }
                    }
                    val menu = ActionManager.getInstance()
                        .createActionPopupMenu(
                            "FilesMultiSelector",
                            DefaultActionGroup(actions)
                        )
                    menu.component.show(textField, textField.width, textField.height)
                    // Align the popup's right edge with the text field, just below it
                    val menuOrigin = textField.locationOnScreen
                    menu.component.setLocation(
                        menuOrigin.x + textField.width - menu.component.preferredSize.width,
                        menuOrigin.y + textField.height
                    )
                }
            }
        )
    }

    /**
     * Tokens that FilePath.fromPathWithScheme turns into null are dropped, so they also disappear
     * the next time the list is assigned.
     */
    open var files: List<FilePath>
        get() = ParametersListUtil.parse(textField.text)
            .mapNotNull { FilePath.fromPathWithScheme(it) }
        set(value) {
            // Each entry is written as scheme followed by path, and join quotes entries containing
            // spaces so parse splits them back the same way.
            textField.text = ParametersListUtil.join(
                value
                    .map {
                        "${it.type.scheme}${it.path}"
                    }
            )
        }

    /**
     * A null result means nothing is added.
     */
    abstract fun selectFilePath(fileType: FileType, prevSelectedPath: String?): FilePath?

    fun addFile(fileType: FileType) {
        // The last matching entry seeds the picker; a WEB request also matches any type in
        // WEB_TYPES.
        val path = files.findLast {
            it.type == fileType || (fileType == FileType.WEB && FileType.WEB_TYPES.contains(
                it.type
            ))
        }
        val prevSelectedPath = path?.getAsSelectedPath()
        val selectedPath = selectFilePath(fileType, prevSelectedPath)
        if (selectedPath != null) {
            // This reads the getter, appends and calls the setter, so the whole text is rewritten.
            files += selectedPath
        }
    }

    var toolTipText: String
        get() = textField.toolTipText
        set(value) {
            textField.toolTipText = value
        }
}
