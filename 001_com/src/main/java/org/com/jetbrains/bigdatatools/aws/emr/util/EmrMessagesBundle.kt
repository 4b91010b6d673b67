/*
 * Looks up localized EMR texts by key in messages.EmrBundle and fills in the given parameters.
 */
package org.com.jetbrains.bigdatatools.aws.emr.util

import com.intellij.DynamicBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.PropertyKey

@NonNls
private const val BUNDLE = "messages.EmrBundle"

object EmrMessagesBundle : DynamicBundle(BUNDLE) {
  @Nls
  @JvmStatic
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String =
    getMessage(key, *params)
}
