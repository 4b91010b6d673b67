/*
 * Lets the user pick an entity or type any text, but stores only text: apply writes the trimmed
 * editor text, so a picked entity is saved as its id. The list shows titles, falling back to the
 * id when a title is blank, while the editor shows ids. value maps the typed text back to the item
 * with that id. updateItems replaces the list and keeps what was typed.
 */
package com.jetbrains.bigdatatools.common.settings.fields

import com.intellij.openapi.ui.ComboBox
import com.jetbrains.bigdatatools.common.settings.ModificationKey
import com.jetbrains.bigdatatools.common.settings.components.RenderableEntity
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.ui.CustomListCellRenderer
import javax.swing.DefaultComboBoxModel
import javax.swing.JTextField
import javax.swing.plaf.basic.BasicComboBoxEditor
import javax.swing.text.JTextComponent
import kotlin.reflect.KMutableProperty1

/**
 * An editable list of entities; the property keeps the id of the chosen entity, or the text typed in.
 */
class WrappedDropDownList<D : ConnectionData, E : RenderableEntity>(prop: KMutableProperty1<D, String>,
                                                                     items: Array<E>,
                                                                     key: ModificationKey,
                                                                     initSettings: D,
                                                                     default: E? = null) : WrappedTextComponent<D, String>(prop, key) {
  private val model = DefaultComboBoxModel<E>(items)

  override val component: ComboBox<E> = ComboBox(model).apply {
    isEditable = true
    renderer = CustomListCellRenderer<E> { it.title.ifBlank { it.id } }
    editor = object : BasicComboBoxEditor() {
      override fun setItem(anObject: Any?) {
        // An entity placed in the editor is written as its id, not its title, so the visible text
        // is what apply stores.
        editor.text = (anObject as? RenderableEntity)?.id ?: anObject?.toString() ?: ""
      }
    }
  }

  override val textComponent: JTextComponent
    get() = component.editor.editorComponent as JTextField

  init {
    val initial = prop.get(initSettings)
    // A stored id that matches an item selects it. default applies only when nothing was stored,
    // so an unknown id is kept as plain text.
    val selected = items.firstOrNull { it.id == initial } ?: default.takeIf { initial.isBlank() }
    if (selected != null) component.selectedItem = selected
    else textComponent.text = initial
  }

  override val value: E?
    get() {
      val text = textComponent.text.trim()
      @Suppress("UNCHECKED_CAST")
      return (0 until model.size).map { model.getElementAt(it) }.firstOrNull { it.id == text } ?: (component.selectedItem as? E)
    }

  fun setValue(value: E) {
    component.selectedItem = value
  }

  fun updateItems(items: Array<out RenderableEntity>) {
    val text = textComponent.text
    model.removeAllElements()
    @Suppress("UNCHECKED_CAST")
    items.forEach { model.addElement(it as E) }
    val match = items.firstOrNull { it.id == text }
    if (match != null) component.selectedItem = match else textComponent.text = text
  }

  override fun apply(conn: D) = prop.set(conn, textComponent.text.trim())
}
