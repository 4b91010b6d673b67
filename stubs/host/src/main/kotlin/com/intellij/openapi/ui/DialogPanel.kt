// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.ui

import java.awt.LayoutManager
import javax.swing.JPanel

/** The panel the UI DSL builds; apply/reset/isModified run the bindings of its cells. */
open class DialogPanel(layout: LayoutManager? = null) : JPanel(layout) {
  internal val applyCallbacks = mutableListOf<() -> Unit>()
  internal val resetCallbacks = mutableListOf<() -> Unit>()
  internal val isModifiedCallbacks = mutableListOf<() -> Boolean>()
  internal val validators = mutableListOf<() -> ValidationInfo?>()

  fun registerApply(callback: () -> Unit) {
    applyCallbacks.add(callback)
  }

  fun registerReset(callback: () -> Unit) {
    resetCallbacks.add(callback)
  }

  fun registerIsModified(callback: () -> Boolean) {
    isModifiedCallbacks.add(callback)
  }

  fun registerValidator(validator: () -> ValidationInfo?) {
    validators.add(validator)
  }

  fun apply() = applyCallbacks.forEach { it() }

  fun reset() = resetCallbacks.forEach { it() }

  fun isModified(): Boolean = isModifiedCallbacks.any { it() }

  fun validateAll(): List<ValidationInfo> = validators.mapNotNull { it() }
}
