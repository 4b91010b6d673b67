/*
 * Binds a combo box of T to a setting through getter and setter lambdas, with reset, apply and
 * isModified pairing up like the other wrappers.
 */
package com.jetbrains.bigdatatools.common.settings.wrappers

import com.intellij.openapi.ui.ComboBox

import javax.swing.JLabel

class ComboBoxWrapper<T>(override val component: ComboBox<T>,
                         private val getter: () -> T,
                         private val setter: (stateValue: T) -> Unit) : ComponentWrapper {
  override var label: JLabel? = null

  /**
   * selectedItem is typed Any?, so the cast to T is not checked at runtime, and a null selection
   * reaches the setter as null.
   */
  @Suppress("UNCHECKED_CAST")
  override fun apply() {
    setter(component.selectedItem as T)
  }

  override fun reset() {
    component.selectedItem = getter()
  }

  /**
   * Compares the selected item with the setting using equals.
   */
  override fun isModified(): Boolean = component.selectedItem != getter()
}
