package com.jetbrains.spark.monitoring.data

/**
 * A status with the text shown for it.
 */
interface DisplayableStatus {
  val text: String
}
