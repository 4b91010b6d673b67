/*
 * Looks up localized Databricks UI strings from the resource bundle named by BUNDLE.
 */
package com.jetbrains.bigdatatools.databricks.util

import com.intellij.DynamicBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.PropertyKey

object DbMessagesBundle : DynamicBundle(BUNDLE) {
  /**
   * Formats the keyed message with params through DynamicBundle.getMessage.
   */
  @Nls
  @JvmStatic
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String = getMessage(key, *params)
}
