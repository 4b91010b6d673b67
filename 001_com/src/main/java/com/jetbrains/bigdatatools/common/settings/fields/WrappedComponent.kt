/*
 * Base for settings fields that bind a Swing component to connection data. Subclasses supply
 * value, component, apply and isModified. Visibility, validators and default row placement all
 * come from component.
 */
package com.jetbrains.bigdatatools.common.settings.fields

import com.intellij.openapi.ui.ComponentValidator
import com.intellij.ui.dsl.builder.Row
import com.jetbrains.bigdatatools.common.settings.ModificationKey
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.settings.getValidator
import javax.swing.JCheckBox
import javax.swing.JComponent

abstract class WrappedComponent<D : ConnectionData>(val key: ModificationKey) {
  open var isGhost: Boolean = false

  abstract val value: Any?
  abstract val component: JComponent

  abstract fun apply(conn: D)
  abstract fun isModified(conn: D): Boolean

  open var isVisible: Boolean
    get() = component.isVisible
    set(v) {
      component.isVisible = v
    }

  open val validators: List<ComponentValidator>
    get() = with(component) {
      // Disabled or hidden components contribute no validators.
      if (isEnabled && isVisible) {
        getValidator(this)?.let { listOf(it) } ?: emptyList()
      }
      else emptyList()
    }

  open fun init(conn: D) {
  }

  open fun addIsPerProjectListeners(checkBox: JCheckBox) {
  }

  /**
   * By default the component takes a single cell of the row. Subclasses may override this.
   */
  open fun addToRow(row: Row) {
    row.cell(component)
  }
}
