/*
 * Shows a cell value as readable words: its text is split into lower-case words, joined with
 * spaces, and given a capital first letter. null becomes an empty string.
 */
package com.jetbrains.bigdatatools.table.renderers

import com.intellij.psi.codeStyle.NameUtil

class SplitStringRenderer : MaterialTableCellRenderer() {
  companion object {
    fun camelCaseToReadable(value: Any?): String {
      val stringValue = if (value == null) "" else NameUtil.nameToWordsLowerCase(value.toString()).joinToString(" ")
      if (stringValue.isEmpty() || stringValue.first().isUpperCase())
        return stringValue
      // Capitalises only the first character, so "max pool size" becomes "Max pool size".
      return "${stringValue.substring(0, 1).toUpperCase()}${stringValue.substring(1)}"
    }
  }

  override fun setValue(value: Any?) = setText(camelCaseToReadable(value))
}
