/*
 * Holds the plugin's localized messages, looked up by key in the Spark submit resource bundle.
 */
package com.jetbrains.spark.submit.util

import com.intellij.DynamicBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.PropertyKey

@NonNls
private const val BUNDLE = "messages.SparkSubmitBundle"

object SparkMessagesBundle : DynamicBundle(BUNDLE) {
  /**
   * The PropertyKey annotation lets the IDE check keys against the bundle.
   */
  @Nls
  @JvmStatic
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String = getMessage(key, *params)
}
