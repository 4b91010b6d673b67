/*
 * Looks up localized plugin strings by key in the messages.GcloudBundle resource bundle through
 * DynamicBundle, filling in any params as the message's placeholders.
 */
package com.jetbrains.bigdatatools.gcloud.utils

import com.intellij.DynamicBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.PropertyKey

private const val BUNDLE: @NonNls String = "messages.GcloudBundle"

object GcloudMessagesBundle : DynamicBundle(BUNDLE) {
  @Nls
  @JvmStatic
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String = getMessage(key, *params)
}
