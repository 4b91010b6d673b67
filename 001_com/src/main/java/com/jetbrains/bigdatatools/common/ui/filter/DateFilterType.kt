/*
 * Enum of date filter periods, each with a message key for its label and a length in milliseconds.
 */
package com.jetbrains.bigdatatools.common.ui.filter

import com.jetbrains.bigdatatools.common.util.MessagesBundle
import java.util.concurrent.TimeUnit

/**
 * A period that ends now; ALL sets no bound.
 */
enum class DateFilterType(private val textKey: String, private val millis: Long?) {
  ALL("filter.date.all", null),
  LAST_HOUR("filter.date.last.hour", TimeUnit.HOURS.toMillis(1)),
  LAST_DAY("filter.date.last.day", TimeUnit.DAYS.toMillis(1)),
  LAST_WEEK("filter.date.last.week", TimeUnit.DAYS.toMillis(7)),
  /**
   * A month counts as 30 days.
   */
  LAST_MONTH("filter.date.last.month", TimeUnit.DAYS.toMillis(30));

  val text: String
    get() = MessagesBundle.message(textKey)

  /**
   * For example, LAST_HOUR with now = 10,000,000 gives 6,400,000, while ALL gives null.
   */
  fun begin(now: Long = System.currentTimeMillis()): Long? = millis?.let { now - it }
}
