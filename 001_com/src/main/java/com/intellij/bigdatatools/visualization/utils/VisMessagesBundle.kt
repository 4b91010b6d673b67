/*
 * Looks up the visualization's UI texts by key in the messages.VisMessagesBundle resource bundle
 * and fills params into the text.
 */
package com.intellij.bigdatatools.visualization.utils

import com.intellij.DynamicBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.PropertyKey

@NonNls
private const val BUNDLE = "messages.VisMessagesBundle"

object VisMessagesBundle : DynamicBundle(BUNDLE) {
  /**
   * Lets Java callers use message as a static method.
   */
  @JvmStatic
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): @Nls String {
    return getMessage(key, *params)
  }
}
