/*
 * Shows each row name through its alias. Names without an alias, and values that are not Strings,
 * are passed through unchanged.
 */
package com.jetbrains.bigdatatools.common.monitoring.list

import javax.swing.table.DefaultTableCellRenderer

class ListNameRenderer(private val nameAliases: Map<String, String>) : DefaultTableCellRenderer() {
  override fun setValue(value: Any?) {
    val aliasValue = (value as? String)?.let { nameAliases.get(it) } ?: value
    super.setValue(aliasValue)
  }
}
