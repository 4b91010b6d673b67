/*
 * Looks up localized chart UI strings in the messages.ChartBundle resource bundle and formats them
 * with the given parameters.
 */
package com.intellij.bigdatatools.visualization.charts.utils

import com.intellij.DynamicBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.PropertyKey

object ChartMessagesBundle : DynamicBundle("messages.ChartBundle") {
  @Nls
  @JvmStatic
  fun message(@PropertyKey(resourceBundle = "messages.ChartBundle") key: String, vararg params: Any): String {
    return getMessage(key, *params)
  }
}
