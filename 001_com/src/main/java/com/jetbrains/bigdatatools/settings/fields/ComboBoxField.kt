/*
 * Binds a property of any type E to a combobox over a given item array. Optional titles change
 * only the displayed text, never the stored value. setItems replaces the list and keeps the old
 * selection when the new items still contain it. apply and isModified use the selected item as
 * value.
 */
package com.jetbrains.bigdatatools.settings.fields

import com.intellij.openapi.ui.ComboBox
import com.jetbrains.bigdatatools.settings.ModificationKey
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import java.awt.Component
import javax.swing.DefaultComboBoxModel
import javax.swing.DefaultListCellRenderer
import javax.swing.JComponent
import javax.swing.JList
import kotlin.reflect.KMutableProperty1

/**
 * ComboBoxField is simple wrapper for [ComboBox] providing list of values and storing them into the settings using the given property
 * You can set titles for each item using [titles] parameter. Titles will not affect the storage value
 */
class ComboBoxField<D : ConnectionData, E>(private val prop: KMutableProperty1<D, E>,
                                           key: ModificationKey,
                                           initSettings: D,
                                           items: Array<E>,
                                           titles: Map<E, String>? = null) : WrappedComponent<D>(key) {
  /**
   * Keeps the array order; for a non-empty array, DefaultComboBoxModel starts with the first item
   * selected.
   */
  private val comboBoxModel: DefaultComboBoxModel<E> = DefaultComboBoxModel(items)
  val comboBox: ComboBox<E> = ComboBox(comboBoxModel)

  /**
   * Created only once titles are supplied, so without titles the default renderer stays in place.
   */
  private var titlesRenderer: TitlesRenderer<E>? = null

  init {
    val targetItem = prop.get(initSettings)
    // A stored value that is not among the items leaves the model's default selection untouched.
    if (comboBoxModel.getIndexOf(targetItem) != -1) {
      comboBox.selectedItem = targetItem
    }
    if (titles != null) {
      titlesRenderer = TitlesRenderer(titles)
      comboBox.renderer = titlesRenderer
    }
  }

  override val value: E
    get() = comboBox.selectedItem as E
  override val component: JComponent
    get() = comboBox

  /**
   * Update the list of items and titles (if exists) of combobox
   */
  fun setItems(items: Array<E>, titles: Map<E, String>? = null) {
    // Captured before removeAllElements clears the selection.
    val selectedItem = value
    comboBoxModel.removeAllElements()
    // Re-adding selects the first new element; for example, old selection b with new items [a, c]
    // ends on a, while [a, b] restores b below.
    items.forEach { comboBoxModel.addElement(it) }

    if (titles != null) {
      // The renderer is installed once; later calls only swap its map, and null titles keep the
      // previous ones.
      if (titlesRenderer == null) {
        titlesRenderer = TitlesRenderer(titles)
        comboBox.renderer = titlesRenderer
      }
      titlesRenderer!!.titles = titles
    }
    if (comboBoxModel.getIndexOf(selectedItem) != -1) {
      comboBox.selectedItem = selectedItem
    }
  }

  /**
   * Compares with the given conn's stored value, so the initial settings play no part here.
   */
  override fun isModified(conn: D) = prop.get(conn) != comboBox.selectedItem

  override fun apply(conn: D) = prop.set(conn, value)

  private class TitlesRenderer<E>(var titles: Map<E, String>) : DefaultListCellRenderer() {
    override fun getListCellRendererComponent(list: JList<*>, value: Any?, index: Int,
                                              isSelected: Boolean, cellHasFocus: Boolean): Component {
      // The super call keeps selection colours and focus styling; only the text is replaced
      // afterwards.
      super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus)
      val possibleText = titles[value as E]
      // An item without a title falls back to its toString, and a null value renders as empty
      // text.
      text = possibleText ?: value?.toString() ?: ""
      return this
    }
  }
}
