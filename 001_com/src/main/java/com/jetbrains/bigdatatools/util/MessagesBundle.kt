/*
 * Looks up localized strings in the messages.Common resource bundle, keeping the loaded bundle
 * behind a soft reference so it can be reclaimed under memory pressure and reloaded on the next
 * access.
 */
package com.jetbrains.bigdatatools.util

import com.intellij.AbstractBundle
import org.jetbrains.annotations.PropertyKey
import java.lang.ref.Reference
import java.util.ResourceBundle

object MessagesBundle {
  private const val BUNDLE_NAME = "messages.Common"
  private var ourBundle: Reference<ResourceBundle?>? = null

  private val bundle: ResourceBundle?
    get() {
      // Null when nothing is cached yet or the referent has been collected.
      var bundle = com.intellij.reference.SoftReference.dereference(ourBundle)
      if (bundle == null) {
        bundle = ResourceBundle.getBundle(BUNDLE_NAME)
        ourBundle = java.lang.ref.SoftReference(bundle)
      }
      return bundle
    }

  fun message(@PropertyKey(resourceBundle = BUNDLE_NAME) key: String, vararg params: Any): String {
    val res = bundle
    return AbstractBundle.message(res!!, key, *params)
  }
}
