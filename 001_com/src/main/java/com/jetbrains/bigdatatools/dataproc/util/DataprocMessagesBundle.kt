/*
 * Looks up Dataproc UI strings by key in the DataprocBundle resource bundle and fills in any
 * parameters.
 */
package com.jetbrains.bigdatatools.dataproc.util

import com.intellij.DynamicBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.PropertyKey

@NonNls
private const val BUNDLE = "messages.DataprocBundle"

object DataprocMessagesBundle : DynamicBundle(BUNDLE) {
  /**
   * JvmStatic lets Java callers use message as a static method.
   */
  @Nls
  @JvmStatic
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String =
    getMessage(key, *params)
}
