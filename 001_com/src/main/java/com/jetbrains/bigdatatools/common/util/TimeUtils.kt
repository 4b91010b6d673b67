/*
 * Formats dates and epoch milliseconds in the default locale's medium date-time style.
 */
package com.jetbrains.bigdatatools.common.util

import java.text.DateFormat
import java.util.Date

object TimeUtils {
  fun dateToString(date: Date): String = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(date)

  fun unixTimeToString(millis: Long): String = dateToString(Date(millis))
}
