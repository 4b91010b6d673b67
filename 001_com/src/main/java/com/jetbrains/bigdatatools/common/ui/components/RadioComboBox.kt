/*
 * Shows one radio button per item in a row, titled by the item and tagged with its id, and tracks
 * which item is chosen. Selecting a button, whether by the user or through the selectedItem
 * setter, stores that item and calls each listener with it.
 */
package com.jetbrains.bigdatatools.common.ui.components

import com.intellij.ui.components.RadioButton
import com.intellij.ui.scale.JBUIScale
import com.jetbrains.bigdatatools.common.settings.components.RenderableEntity
import java.awt.Dimension
import java.awt.event.ItemEvent
import java.util.Collections
import javax.swing.Box
import javax.swing.ButtonGroup
import javax.swing.JPanel

class RadioComboBox<E : RenderableEntity>(private val items: Array<E>, selectedItem: E) {
  val component = JPanel()
  private val group = ButtonGroup()
  private val listeners: MutableList<(E) -> Unit> = ArrayList()
  private var selectedItemField = selectedItem

  var selectedItem: E
    get() = selectedItemField
    set(value) {
      selectedItemField = value
      // Spacers never join the group, so its buttons follow the order of items and value's index
      // picks its button. The value must be in items, because an index of -1 throws. Reselecting
      // the current item fires no SELECTED event, so listeners are not called.
      Collections.list(group.elements)[items.indexOf(value)]?.isSelected = true
    }

  init {
    var first = true

    for (item in items) {
      val button = RadioButton(item.title).apply {
        actionCommand = item.id
        if (selectedItemField == item)
          isSelected = true
        addItemListener { e ->
          if (e.stateChange == ItemEvent.SELECTED) {
            selectedItemField = item
            valueChanged(item)
          }
        }
      }

      if (first) {
        first = false
      }
      else {
        component.add(Box.createRigidArea(Dimension(JBUIScale.scale(5), 0)))
      }

      component.add(button)
      group.add(button)
    }
  }

  private fun valueChanged(newValue: E) {
    listeners.forEach {
      it(newValue)
    }
  }

  fun addItemListener(listener: (E) -> Unit) {
    listeners.add(listener)
  }

  fun removeItemListener(listener: (E) -> Unit) {
    listeners.remove(listener)
  }
}
