/*
 * Shows Date objects, numbers and numeric text as epoch-millisecond timestamps in "yyyy-MM-dd
 * HH:mm:ss.SSS" form, using the default time zone. Any other value is shown as its plain text.
 */
package com.jetbrains.bigdatatools.common.table.renderers

import java.text.SimpleDateFormat
import java.util.Date

class DateRenderer : MaterialTableCellRenderer() {
  override fun setValue(value: Any?) {
    val time = when (value) {
      is Date -> value.time
      is Number -> value.toLong()
      else -> value?.toString()?.toLongOrNull()
    }
    text = if (time == null) value?.toString() ?: "" else SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(Date(time))
  }
}
