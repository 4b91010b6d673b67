/*
 * Binds a check box to a boolean setting through the getter and setter lambdas: reset loads the
 * setting into the box, apply stores the box's state, and isModified compares the two.
 */
package com.jetbrains.bigdatatools.common.settings.wrappers

import javax.swing.JCheckBox
import javax.swing.JLabel

class CheckBoxWrapper(override val component: JCheckBox,
                      private val getter: () -> Boolean,
                      private val setter: (stateValue: Boolean) -> Unit) : ComponentWrapper {
  override val label: JLabel? = null

  override fun apply() {
    setter(component.isSelected)
  }

  override fun reset() {
    component.isSelected = getter()
  }

  override fun isModified(): Boolean = component.isSelected != getter()
}
