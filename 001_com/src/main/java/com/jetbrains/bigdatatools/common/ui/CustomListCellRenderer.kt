/*
 * Adapts a value-to-text function into a list cell renderer. One shared DefaultListCellRenderer
 * supplies selection and focus styling, and only its text is replaced.
 */
package com.jetbrains.bigdatatools.common.ui

import java.awt.Component
import javax.swing.DefaultListCellRenderer
import javax.swing.JList
import javax.swing.ListCellRenderer

class CustomListCellRenderer<T>(private val toText: (T) -> String?) : ListCellRenderer<T?> {
  private val delegate = DefaultListCellRenderer()

  override fun getListCellRendererComponent(list: JList<out T?>?, value: T?, index: Int, isSelected: Boolean, cellHasFocus: Boolean): Component {
    delegate.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus)
    // Null values and null results from toText both show as empty text.
    delegate.text = if (value == null) "" else toText(value).orEmpty()
    return delegate
  }
}
