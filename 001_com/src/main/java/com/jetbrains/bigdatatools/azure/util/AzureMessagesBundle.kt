/*
 * Exposes the message lookup for the Azure resource bundle, so callers resolve localized strings
 * by property key with optional format parameters.
 */
package com.jetbrains.bigdatatools.azure.util

import com.intellij.DynamicBundle
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.PropertyKey

@NonNls
private const val BUNDLE = "messages.AzureBundle"

object AzureMessagesBundle : DynamicBundle(BUNDLE) {

  @Nls
  @JvmStatic
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String = getMessage(key, *params)
}
