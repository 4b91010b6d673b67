/*
 * Looks up UI strings by key in the messages.BdtViewBundle resource bundle through DynamicBundle,
 * filling in the given parameters.
 */
package com.jetbrains.bigdatatools.view.messages

import com.intellij.DynamicBundle
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.PropertyKey

@NonNls
private const val BUNDLE = "messages.BdtViewBundle"

object MessagesBundle : DynamicBundle(BUNDLE) {
  @JvmStatic
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String {
    return getMessage(key, *params)
  }
}
