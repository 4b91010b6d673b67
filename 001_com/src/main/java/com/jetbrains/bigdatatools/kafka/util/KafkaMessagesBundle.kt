/*
 * Serves localized strings from the messages.KafkaBundle resource bundle, filling each keyed
 * message with the given parameters through DynamicBundle.
 */
package com.jetbrains.bigdatatools.kafka.util

import com.intellij.DynamicBundle
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.PropertyKey

@NonNls
private const val BUNDLE = "messages.KafkaBundle"

object KafkaMessagesBundle : DynamicBundle(BUNDLE) {
  @JvmStatic
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String {
    return getMessage(key, *params)
  }
}
