package com.jetbrains.spark.monitoring.models

import java.text.SimpleDateFormat
import java.util.Date

/**
 * Input is epoch milliseconds; non-numeric text throws, and the default time zone applies.
 */
fun String.toSparkDateFormat():String{
  val date = Date(this.toLong())
  val dateFormat = SimpleDateFormat("yyyy-MM-dd")
  return  dateFormat.format(date)
}
