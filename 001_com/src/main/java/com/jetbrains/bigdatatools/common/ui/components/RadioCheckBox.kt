/*
 * Presents a boolean as two radio buttons in a row, the unchecked label first and the checked one
 * after a scaled 5-pixel gap. The checked button's state is the value. A ButtonGroup plus mutual
 * deselection in the change listeners keeps only one button selected, and registered listeners
 * hear only the checked button's change events.
 */
package com.jetbrains.bigdatatools.common.ui.components

import com.intellij.ui.components.RadioButton
import com.intellij.ui.scale.JBUIScale
import com.jetbrains.bigdatatools.common.settings.fields.ChangeListener
import org.jetbrains.annotations.Nls
import java.awt.Dimension
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.ButtonGroup
import javax.swing.JPanel

class RadioCheckBox(@Nls checkedLabel: String, @Nls uncheckedLabel: String) {
  val component = JPanel(null)

  private val checked = RadioButton(checkedLabel)
  private val unchecked = RadioButton(uncheckedLabel)
  private val listeners: MutableList<ChangeListener> = ArrayList()

  init {
    val group = ButtonGroup()
    group.add(checked)
    group.add(unchecked)

    val boxLayout = BoxLayout(component, BoxLayout.X_AXIS)
    component.layout = boxLayout

    component.add(unchecked)
    component.add(Box.createRigidArea(Dimension(JBUIScale.scale(5), 0)))
    component.add(checked)

    // Swing change events fire on any button model change, including press and rollover, so
    // listeners may run several times per click and should read isSelected() rather than count
    // calls.
    checked.addChangeListener {
      if (checked.isSelected) {
        unchecked.isSelected = false
      }

      listeners.forEach { it.onChange() }
    }

    unchecked.addChangeListener {
      if (unchecked.isSelected) {
        checked.isSelected = false
      }
    }
  }

  fun isSelected(): Boolean = checked.isSelected

  fun setSelected(value: Boolean) {
    checked.isSelected = value
    unchecked.isSelected = !value
  }

  fun addItemListener(listener: ChangeListener) {
    listeners.add(listener)
  }

  fun removeItemListener(listener: ChangeListener) {
    listeners.remove(listener)
  }

  fun getValue(): Boolean = checked.isSelected

}
