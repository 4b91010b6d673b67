/*
 * Shows a cell's text beside an icon. The icon is looked up by the text upper-cased, then by the
 * text as is, and otherwise the default icon is used.
 */
package com.jetbrains.bigdatatools.common.table.renderers

import javax.swing.Icon

abstract class AbstractIconRenderer(private val icons: Map<String, Icon>, private val defaultIcon: Icon) : MaterialTableCellRenderer() {
  override fun setValue(value: Any?) {
    val name = value?.toString() ?: ""
    icon = icons[name.uppercase()] ?: icons[name] ?: defaultIcon
    text = name
  }
}
