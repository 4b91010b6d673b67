/*
 * Looks up localized strings in the messages.NotebookBundle resource bundle through one
 * DynamicBundle object and fills in the caller's parameters.
 */
package com.intellij.bigdatatools.notebooks.utils

import com.intellij.DynamicBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.PropertyKey

@NonNls
private const val BUNDLE = "messages.NotebookBundle"

object NoteMessagesBundle : DynamicBundle(BUNDLE) {
  @JvmStatic
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): @Nls String {
    // The spread operator passes each vararg element as its own argument.
    return getMessage(key, *params)
  }
}
