/*
 * Shows each name cell's alias from nameAliases when one is mapped, otherwise the value itself.
 */
package com.jetbrains.bigdatatools.monitoring.list

import javax.swing.table.DefaultTableCellRenderer

class ListNameRenderer(private val nameAliases: Map<String, String>) : DefaultTableCellRenderer() {
  override fun setValue(value: Any?) {
    val name = nameAliases[value] ?: value
    super.setValue(name)
  }
}
