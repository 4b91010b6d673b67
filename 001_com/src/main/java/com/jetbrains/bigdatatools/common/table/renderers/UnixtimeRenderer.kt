package com.jetbrains.bigdatatools.common.table.renderers

import java.text.SimpleDateFormat
import java.util.Date

class UnixtimeRenderer : MaterialTableCellRenderer() {
  /**
   * Null and non-numeric values are shown as they are. Numbers are epoch milliseconds shown in
   * the default time zone.
   */
  override fun setValue(value: Any?) {
    val longDateOrNull = value?.toString()?.toLongOrNull()
    if (longDateOrNull != null) {
      super.setValue(df.format(Date(longDateOrNull)))
    }
    else {
      super.setValue(value)
    }
  }

  companion object {
    /**
     * One formatter shared by every instance. SimpleDateFormat is not thread-safe, so formatting
     * has to stay on one thread.
     */
    private var df: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
  }
}
