/*
 * A panel around a text field with a browse button, whose text is parsed into a FilePath on every
 * read. Browsing opens the chooser for the only acceptable type, or pops a menu with one entry per
 * type. Each choice goes through commonSelectPath, and the result is written back through the path
 * setter. withSchema decides whether the field holds the full string form or only the bare path.
 */
package com.jetbrains.spark.submit.run.common.ui

import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.components.JBTextField
import com.jetbrains.bigdatatools.common.settings.validationInfo
import com.jetbrains.bigdatatools.common.settings.withValidator
import com.jetbrains.bigdatatools.common.ui.chooser.FileChooserUtil
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.spark.submit.model.FilePath
import com.jetbrains.spark.submit.model.FileType
import com.jetbrains.spark.submit.run.ui.CommonSparkEditorUtil
import java.awt.BorderLayout
import javax.swing.JPanel
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.Nls.Capitalization

abstract class FileSelector(
  protected val project: Project,
  protected val acceptableTypes: List<FileType>,
  @Nls(capitalization = Capitalization.Title) protected val dialogTitle: String,
  private val withSchema: Boolean = true,
  defaultText: String = "",
  val defaultSelectPath: (FileType) -> String? = { "" }
) : JPanel(BorderLayout()) {
  // The browse button calls innerSelectFile, and defaultText appears as the hint while the field
  // is empty.
  val pathField: TextFieldWithBrowseButton = TextFieldWithBrowseButton(JBTextField(), { innerSelectFile() })
    .apply {
      (textField as JBTextField).emptyText.text = defaultText
    }

  init {
    add(pathField, BorderLayout.CENTER)
  }

  open var path: FilePath
    get() {
      val selectedPath = pathField.text
      // When withSchema is off the parsed type is replaced by the first acceptable type, so
      // acceptableTypes must not be empty or first() throws.
      return FilePath.fromPathWithScheme(selectedPath)
        .let { it.takeIf { withSchema } ?: it.copy(acceptableTypes.first()) }
    }
    set(value) {
      // Writes the string form when withSchema is set, otherwise only the path component.
      pathField.text = if (withSchema) value.toString() else value.path
    }

  override fun getToolTipText(): String {
    return pathField.toolTipText ?: ""
  }

  override fun setToolTipText(@NlsSafe text: String?) {
    pathField.toolTipText = text
  }

  open fun selectFile(fileType: FileType, prevSelectedPath: String?) {
    // A null previous path falls back to defaultSelectPath for the type, and a null dialog result
    // leaves path unchanged.
    val selectedPath = prevSelectedPath ?: defaultSelectPath(fileType)
    commonSelectPath(project, fileType, dialogTitle, selectedPath)?.let {
      path = it
    }
  }

  private fun innerSelectFile() {
    // With a single acceptable type the dialog opens directly, seeded with the current path.
    if (acceptableTypes.size == 1) {
      selectFile(acceptableTypes.first(), path.path)
      return
    }

    val actions: MutableList<AnAction> = mutableListOf()
    acceptableTypes.forEach { type ->
      val anAction: AnAction = object : AnAction(type.title, type.title, type.icon) {
        override fun actionPerformed(e: AnActionEvent) {
          // The current path seeds the dialog only when its type matches this entry; otherwise
          // null lets defaultSelectPath supply the start.
          selectFile(type, path.takeIf { it.type == type }?.getAsSelectedPath())
        }
      }

      actions.add(anAction)
    }

    val actionGroup = DefaultActionGroup(actions)
    val actionPopupMenu = ActionManager.getInstance().createActionPopupMenu("SparkSubmitFileSelector", actionGroup)
    actionPopupMenu.component.show(pathField, pathField.width, pathField.height)
    // Align the popup's right edge with the field's right edge, just below the field
    pathField.locationOnScreen.apply {
      actionPopupMenu.component.setLocation(
        x + pathField.width - actionPopupMenu.component.preferredSize.width,
        y + pathField.height
      )
    }
  }

  companion object {
    fun openLocalFile(
      @Nls(capitalization = Capitalization.Title) fileChooserTitle: String,
      project: Project,
      prevSelectedPath: String? = null
    ): VirtualFile? {
      return FileChooserUtil.selectSingleFile(project, prevSelectedPath, fileChooserTitle)
    }

    /**
     * Only ARTIFACT and FILE are handled, and any other FileType throws IllegalStateException. An
     * artifact yields its artifact name as the path, a file its path, and null means nothing was
     * chosen.
     */
    fun commonSelectPath(
      project: Project,
      fileType: FileType,
      @Nls(capitalization = Capitalization.Title) dialogTitle: String,
      prevSelectedPath: String?
    ): FilePath? = when (fileType) {
      FileType.ARTIFACT -> openArtifactDialog(project, prevSelectedPath)?.let { FilePath(fileType, it) }
      FileType.FILE -> openLocalFile(dialogTitle, project, prevSelectedPath)?.let { FilePath(fileType, it.path) }
      else -> error("Wrong path type")
    }

    private fun openArtifactDialog(project: Project, prevValue: String? = null): String? =
      CommonSparkEditorUtil.selectSingleArtifact(project, prevValue)?.artifactName

    /**
     * Whitespace-only text counts as blank and fails validation; the validator is registered with
     * uiDisposable.
     */
    fun FileSelector.withNonEmptyValidator(uiDisposable: Disposable): FileSelector = apply {
      pathField.textField.withValidator(uiDisposable) { if (pathField.text.isBlank()) MessagesBundle.message("validator.notEmpty") else null }
    }

    fun FileSelector.getFileSelectorValidationInfo(): ValidationInfo? =
      pathField.textField.validationInfo
  }
}
