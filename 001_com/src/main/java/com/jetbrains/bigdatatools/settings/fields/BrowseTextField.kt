/*
 * Edits a String path property of connection data in a text field with a browse button that opens
 * a file chooser. The field shows the value from initSettings with the project's path macros
 * expanded. apply collapses them again before storing, so the user sees a full path while the
 * setting keeps macro form. Without trackingProject, both steps return the path unchanged.
 */
package com.jetbrains.bigdatatools.settings.fields

import com.intellij.openapi.components.PathMacroManager
import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.jetbrains.bigdatatools.settings.ModificationKey
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import javax.swing.JComponent
import kotlin.reflect.KMutableProperty1

/**
 * BrowseTextField combines a [TextFieldWithBrowseButton] with allowing to collapse or expand the path using macros of [Project].
 * If the project is not set the path is stored as is.
 */
class BrowseTextField<D : ConnectionData>(prop: KMutableProperty1<D, String>,
                                          key: ModificationKey,
                                          private val initSettings: D,
                                          browseTitle: String,
                                          browseDescription: String = browseTitle,
                                          private val trackingProject: Project? = null,
                                          fileChooserDescriptor: FileChooserDescriptor = FileChooserDescriptorFactory.createSingleFolderDescriptor())
  : WrappedNamedField<D, String>(prop, key, initSettings) {
  /**
   * Wraps the inherited field, so typed text and a chosen path both land in the field that apply
   * reads.
   */
  private val pathWithBroseButton: TextFieldWithBrowseButton = TextFieldWithBrowseButton(field)

  init {
    pathWithBroseButton.addBrowseFolderListener(browseTitle, browseDescription, null, fileChooserDescriptor)
    // A one-column preferred width leaves the real width to the surrounding layout.
    pathWithBroseButton.textField.columns = 1
    field.text = currentValue()
  }

  /**
   * Always reads initSettings, never the conn being checked, so the baseline is the initial value.
   */
  private fun currentValue() = expand(prop.get(initSettings))

  override val component: JComponent
    get() = pathWithBroseButton

  /**
   * Compares against the expanded initial value; for example, with a project, a path typed in full
   * that expands to the same string counts as unchanged.
   */
  override fun isModified(conn: D): Boolean = textComponent.text != currentValue()

  override fun apply(conn: D) {
    // Collapse before storing, so paths under the project are saved in macro form.
    prop.set(conn, collapse(field.text))
  }

  /**
   * Null without a project, which makes expand and collapse fall back to the input through the
   * elvis.
   */
  private fun getMacroManager() = trackingProject?.let { PathMacroManager.getInstance(it) }

  private fun expand(path: String) = getMacroManager()?.expandPath(path) ?: path

  private fun collapse(path: String) = getMacroManager()?.collapsePath(path) ?: path
}
