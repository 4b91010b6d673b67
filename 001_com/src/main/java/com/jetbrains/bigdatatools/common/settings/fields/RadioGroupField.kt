/*
 * Shows a row of radio buttons, one per entry of items, and binds the chosen entry to an
 * item-valued property of the connection data. Each button's action command holds its item's id.
 * value maps the group's selected command back to an item, and apply and isModified write or
 * compare that item through prop. Listeners added with addItemListener are told each time a button
 * becomes selected.
 */
package com.jetbrains.bigdatatools.common.settings.fields

import com.intellij.ui.components.RadioButton
import com.intellij.ui.scale.JBUIScale
import com.jetbrains.bigdatatools.common.settings.ModificationKey
import com.jetbrains.bigdatatools.common.settings.components.RenderableEntity
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import java.awt.Dimension
import java.awt.event.ItemEvent
import javax.swing.Box
import javax.swing.ButtonGroup
import javax.swing.JPanel
import kotlin.reflect.KMutableProperty1

class RadioGroupField<D : ConnectionData, E : RenderableEntity>(
  private val prop: KMutableProperty1<D, E>,
  key: ModificationKey,
  initSettings: D,
  private val items: Array<E>,
) : WrappedNamedComponent<D>(key) {
  override val component: JPanel = JPanel()

  private val group = ButtonGroup()

  private val listeners = mutableListOf<ChangeListener>()

  init {
    val targetItem = prop.get(initSettings)
    // Skips the spacer before the first button, so the scaled 5-pixel gaps appear only between
    // buttons.
    var first = true

    for (item in items) {
      val button = RadioButton(item.title)
      button.actionCommand = item.id

      // If no item equals the initial value, no button starts selected. The listener is attached
      // after this, so the initial selection notifies nobody.
      if (targetItem == item)
        button.isSelected = true

      // Only SELECTED events notify, so the group deselecting the previous button does not fire a
      // second notification.
      button.addItemListener { e ->
        if (e.stateChange == ItemEvent.SELECTED) {
          valueChanged()
        }
      }

      if (first)
        first = false
      else
        component.add(Box.createRigidArea(Dimension(JBUIScale.scale(5), 0)))

      component.add(button)
      group.add(button)
    }
  }

  private fun valueChanged() {
    for (listener in listeners) {
      listener.onChange()
    }
  }

  fun addItemListener(listener: ChangeListener) {
    listeners.add(listener)
  }

  fun removeItemListener(listener: ChangeListener) {
    listeners.remove(listener)
  }

  override val value: E
    get() {
      // Items are matched by id, so with duplicate ids the earliest one wins. A button must be
      // selected for this lookup to work.
      return items.first { group.selection.actionCommand == it.id }
    }

  override fun apply(conn: D) {
    prop.set(conn, value)
  }

  override fun isModified(conn: D): Boolean {
    return prop.get(conn) != value
  }
}
