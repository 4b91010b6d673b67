/*
 * Binds a non-null connection property to a combo box over a fixed item array, with an optional
 * text renderer. The box starts on the stored value when it is among the items, otherwise on the
 * model's first item. setItems swaps the list and keeps the current choice if it is still present.
 * apply writes the selection back, and isModified compares the selection with the property.
 */
package com.jetbrains.bigdatatools.common.settings.fields

import com.intellij.openapi.ui.ComboBox
import com.jetbrains.bigdatatools.common.settings.ModificationKey
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.ui.CustomListCellRenderer
import javax.swing.DefaultComboBoxModel
import kotlin.reflect.KMutableProperty1

class ComboBoxField<D : ConnectionData, E>(private val prop: KMutableProperty1<D, E>,
                                           key: ModificationKey,
                                           initSettings: D,
                                           items: Array<E>,
                                           renderer: ((E) -> String)? = null) : WrappedNamedComponent<D>(key) {
  private val comboBoxModel: DefaultComboBoxModel<E> = DefaultComboBoxModel(items)
  val comboBox: ComboBox<E> = ComboBox(comboBoxModel)

  init {
    val targetItem = prop.get(initSettings)
    // A stored value missing from the items is not added, so the box shows the first item, and
    // apply would replace the stored value with it.
    if (comboBoxModel.getIndexOf(targetItem) != -1) {
      comboBox.selectedItem = targetItem
    }
    if (renderer != null) {
      comboBox.renderer = CustomListCellRenderer(renderer)
    }
  }

  @Suppress("UNCHECKED_CAST")
  override val value: E
    get() = comboBox.selectedItem as E

  override val component: ComboBox<E>
    get() = comboBox

  fun setItems(items: Array<E>) {
    val selectedItem = comboBox.selectedItem
    comboBoxModel.removeAllElements()
    items.forEach { comboBoxModel.addElement(it) }
    if (comboBoxModel.getIndexOf(selectedItem) != -1) {
      comboBox.selectedItem = selectedItem
    }
  }

  override fun isModified(conn: D): Boolean = prop.get(conn) != comboBox.selectedItem

  override fun apply(conn: D) = prop.set(conn, value)
}
