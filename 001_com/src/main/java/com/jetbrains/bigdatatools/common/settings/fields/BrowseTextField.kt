/*
 * Binds a nullable String property of connection data to a text field with a browse button that
 * opens a file chooser, which picks a single folder by default. When a project is given, stored
 * paths are expanded through its path macro manager for display and collapsed again on apply.
 * Without a project, text passes through unchanged. Blank text is stored as null. Validators apply
 * only while the component is shown and enabled.
 */
package com.jetbrains.bigdatatools.common.settings.fields

import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.components.PathMacroManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComponentValidator
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.util.NlsContexts
import com.jetbrains.bigdatatools.common.settings.ModificationKey
import com.jetbrains.bigdatatools.common.settings.getValidator
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData

import kotlin.reflect.KMutableProperty1

class BrowseTextField<D : ConnectionData>(prop: KMutableProperty1<D, String?>,
                                          key: ModificationKey,
                                          private val initSettings: D,
                                          @NlsContexts.DialogTitle browseTitle: String,
                                          @NlsContexts.DialogMessage browseDescription: String? = null,
                                          private val trackingProject: Project? = null,
                                          fileChooserDescriptor: FileChooserDescriptor = FileChooserDescriptorFactory.createSingleFolderDescriptor())
  : WrappedNamedField<D, String?>(prop, key, initSettings) {

  /**
   * Wraps the inherited field, so a path picked in the chooser lands in the same field that apply
   * and isModified read.
   */
  private val pathWithBroseButton = TextFieldWithBrowseButton(field)

  init {
    pathWithBroseButton.addBrowseFolderListener(browseTitle, browseDescription, null, fileChooserDescriptor)
    // One column keeps the field's preferred width small, so the layout sets its real width.
    pathWithBroseButton.textField.columns = 1
    // Shows the stored value in expanded form, with null shown as empty text.
    field.text = currentValue()
  }

  private fun currentValue(): String {
    return (prop.get(initSettings) ?: "").expand()
  }

  override val component: TextFieldWithBrowseButton
    get() = pathWithBroseButton

  override fun isModified(conn: D): Boolean {
    // Blank text and a blank stored value are both treated as "no value"
    val componentValue = textComponent.text.takeIf { it.isNotBlank() }
    // Both sides become null when blank, so a null stored value and empty or whitespace text count
    // as equal, which means not modified.
    val propValue = (prop.get(conn) ?: "").expand().takeIf { it.isNotBlank() }
    return componentValue != propValue
  }

  override fun apply(conn: D) {
    // The path is collapsed before storing, and blank text is stored as null rather than an empty
    // string.
    prop.set(conn, field.text.collapse().takeIf { !it.isBlank() }?.toString())
  }

  /**
   * With no tracking project there is no macro manager, so expand and collapse return the string
   * unchanged.
   */
  private fun getMacroManager() = trackingProject?.let { PathMacroManager.getInstance(it) }

  private fun String.expand(): String = getMacroManager()?.expandPath(this) ?: this

  private fun String.collapse(): String = getMacroManager()?.collapsePath(this) ?: this

  override val validators: List<ComponentValidator>
    get() {
      val c = component
      // A hidden or disabled field yields no validators, so it cannot block input.
      return if (c.isVisible && c.isEnabled) listOfNotNull(getValidator(this.field)) else emptyList()
    }
}
