/*
 * Shows cell values as readable words: NameUtil splits the value's string into lowercase words,
 * which are joined with spaces, and the first letter is then capitalized.
 */
package com.jetbrains.bigdatatools.common.table.renderers

import com.intellij.psi.codeStyle.NameUtil
import java.util.Locale

class SplitStringRenderer : MaterialTableCellRenderer() {
  override fun setValue(value: Any?) {
    this.text = camelCaseToReadable(value)
  }

  companion object {
    fun camelCaseToReadable(value: Any?): String {
      // A null value yields an empty string, which is returned unchanged.
      val stringValue = if (value == null) "" else NameUtil.nameToWordsLowerCase(value.toString()).joinToString(" ")
      return if (stringValue.isNotEmpty() && !Character.isUpperCase(stringValue.get(0))) {
        stringValue.substring(0, 1).toUpperCase(Locale.ROOT) + stringValue.substring(1)
      }
      else stringValue
    }
  }
}
