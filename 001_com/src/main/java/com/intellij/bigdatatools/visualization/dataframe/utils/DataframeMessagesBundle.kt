/*
 * Looks up localized dataframe UI messages in the messages.DataframeBundle resource bundle and
 * formats them with the given parameters.
 */
package com.intellij.bigdatatools.visualization.dataframe.utils

import com.intellij.DynamicBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.PropertyKey

object DataframeMessagesBundle : DynamicBundle("messages.DataframeBundle") {
  @Nls
  @JvmStatic
  fun message(@PropertyKey(resourceBundle = "messages.DataframeBundle") key: String, vararg params: Any): String {
    return getMessage(key, *params)
  }
}
