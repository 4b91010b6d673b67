/*
 * Ties a nullable connection property to a combo box in which null stands for defaultValue both
 * ways. value, init and isModified all map an empty selection or a null stored value to
 * defaultValue, and apply writes that back as a real value. init runs once from the constructor
 * and can be called again to reload another connection. setItems replaces the list and keeps a
 * selection that is still present.
 */
package com.jetbrains.bigdatatools.common.settings.fields

import com.intellij.openapi.ui.ComboBox
import com.jetbrains.bigdatatools.common.settings.ModificationKey
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.ui.CustomListCellRenderer
import javax.swing.DefaultComboBoxModel
import javax.swing.JList
import javax.swing.event.PopupMenuEvent
import javax.swing.event.PopupMenuListener
import kotlin.reflect.KMutableProperty1

/**
 * A combo box over a nullable property: no selection reads as defaultValue. A stored value that is not among the
 * items is added to them, so it is kept until the user picks another.
 */
class NullableComboBoxField<D : ConnectionData, E>(private val prop: KMutableProperty1<D, E?>,
                                                   key: ModificationKey,
                                                   initSettings: D,
                                                   items: Array<E>,
                                                   private val defaultValue: E,
                                                   renderer: ((E) -> String?)? = null) : WrappedNamedComponent<D>(key) {
  private val comboBoxModel: DefaultComboBoxModel<E> = DefaultComboBoxModel(items)

  override val component: ComboBox<E> = ComboBox(comboBoxModel)

  /**
   * When set, the open list is as wide as its longest item, even if the combo box is narrower.
   */
  var popupFreeWidth: Boolean = false

  init {
    if (renderer != null) {
      component.renderer = CustomListCellRenderer { renderer(it) ?: "" }
    }
    component.addPopupMenuListener(object : PopupMenuListener {
      override fun popupMenuWillBecomeVisible(e: PopupMenuEvent) {
        // Only the popup is widened, never the box: it takes the box width or the list's preferred
        // width plus 20, whichever is larger. A 120-pixel box with a 200-pixel list opens 220
        // wide. The safe casts return early if the popup is built some other way.
        if (!popupFreeWidth) return
        val popup = component.getAccessibleContext().getAccessibleChild(0) as? javax.swing.JPopupMenu ?: return
        val list = (popup.getComponent(0) as? javax.swing.JScrollPane)?.viewport?.view as? JList<*> ?: return
        popup.preferredSize = java.awt.Dimension(maxOf(component.width, list.preferredSize.width + 20), popup.preferredSize.height)
      }

      override fun popupMenuWillBecomeInvisible(e: PopupMenuEvent) = Unit
      override fun popupMenuCanceled(e: PopupMenuEvent) = Unit
    })
    init(initSettings)
  }

  @Suppress("UNCHECKED_CAST")
  override val value: E
    get() = (component.selectedItem as E?) ?: defaultValue

  fun setItems(items: Array<E>) {
    val selectedItem = component.selectedItem
    comboBoxModel.removeAllElements()
    items.forEach { comboBoxModel.addElement(it) }
    if (comboBoxModel.getIndexOf(selectedItem) != -1) {
      component.selectedItem = selectedItem
    }
  }

  override fun init(conn: D) {
    val target = prop.get(conn) ?: defaultValue
    // defaultValue itself is never added, so a default outside the items leaves the previous
    // selection in place. Any other unknown stored value is appended so it stays visible.
    if (comboBoxModel.getIndexOf(target) == -1 && target != defaultValue) comboBoxModel.addElement(target)
    if (comboBoxModel.getIndexOf(target) != -1) component.selectedItem = target
  }

  override fun isModified(conn: D): Boolean = (prop.get(conn) ?: defaultValue) != value

  override fun apply(conn: D) = prop.set(conn, value)
}
