/*
 * Shows cell values as strings, rendering null and the text "null" as <null>.
 */
package com.jetbrains.bigdatatools.common.table.renderers

class StringTableCellRenderer : MaterialTableCellRenderer() {
  override fun setValue(value: Any?) {
    this.text = if (value == null || value.toString() == "null") "<null>" else value.toString()
  }
}
