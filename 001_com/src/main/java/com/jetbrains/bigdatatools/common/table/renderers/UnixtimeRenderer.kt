package com.jetbrains.bigdatatools.common.table.renderers

import java.text.SimpleDateFormat
import java.util.Date

class UnixtimeRenderer : MaterialTableCellRenderer() {
  /**
   * Null and non-numeric values leave the cell as it was. Numbers are epoch milliseconds shown in
   * the default time zone.
   */
  override fun setValue(value: Any?) {
    if (value == null) return
    val longDateOrNull = value.toString().toLongOrNull()
    if (longDateOrNull != null) {
      super.setValue(df.format(Date(longDateOrNull)))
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
