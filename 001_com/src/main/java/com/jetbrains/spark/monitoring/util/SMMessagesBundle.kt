/*
 * Looks up localized Spark monitoring messages by key in the SparkMonitoringBundle resource bundle
 * and fills in the given parameters.
 */
package com.jetbrains.spark.monitoring.util

import com.intellij.DynamicBundle

import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.PropertyKey

@NonNls
private const val BUNDLE = "messages.SparkMonitoringBundle"

internal object SMMessagesBundle : DynamicBundle(BUNDLE) {
  @Nls
  @JvmStatic
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): @Nls String {
    return getMessage(key, *params)
  }
}
