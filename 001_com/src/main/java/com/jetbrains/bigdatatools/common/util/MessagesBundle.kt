/*
 * Looks up localized strings by key in the messages.BdtCommonBundle resource bundle, filling in
 * the given parameters.
 */
package com.jetbrains.bigdatatools.common.util

import com.intellij.DynamicBundle
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.PropertyKey

@NonNls
private const val BUNDLE = "messages.BdtCommonBundle"

object MessagesBundle : DynamicBundle(BUNDLE) {
  @JvmStatic
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String {
    return getMessage(key, *params)
  }
}
