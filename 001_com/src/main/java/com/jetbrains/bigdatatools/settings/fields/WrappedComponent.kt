/*
 * Base type for settings fields that bind a Swing component to a connection data type D.
 * Subclasses supply the current value, the component, apply and isModified. Visibility reads and
 * writes the component's own flag. Validation collects at most one validator from the component.
 */
package com.jetbrains.bigdatatools.settings.fields

import com.intellij.openapi.ui.ComponentValidator
import com.jetbrains.bigdatatools.settings.ModificationKey
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.settings.defaultui.getValidator
import javax.swing.JCheckBox
import javax.swing.JComponent

abstract class WrappedComponent<D : ConnectionData> (val key: ModificationKey) {
  open var isGhost = false
  abstract val value: Any

  open fun addIsPerProjectListeners(checkBox: JCheckBox) = Unit

  abstract fun apply(conn: D)

  abstract fun isModified(conn: D): Boolean

  abstract fun getComponent(): JComponent

  open fun init(conn: D) = Unit

  open var isVisible: Boolean
    get() = getComponent().isVisible
    set(value) {
      getComponent().isVisible = value
    }

  open fun getValidators(): List<ComponentValidator> {
    val component = getComponent()
    // Disabled or hidden fields return no validators.
    if (!component.isEnabled || !component.isVisible)
      return emptyList()

    val validator = component.getValidator() ?: return emptyList()

    return listOf(validator)
  }
}
