/*
 * Formats messages from the Wizard resource bundle, which is loaded lazily and held by a soft
 * reference.
 */
package com.jetbrains.bigdatatools.util

import com.intellij.AbstractBundle
import com.intellij.reference.SoftReference
import org.jetbrains.annotations.PropertyKey
import java.lang.ref.Reference
import java.util.ResourceBundle

object WizardMessageBundle {
  private const val BUNDLE_NAME = "messages.Wizard"

  private var ourBundle: Reference<ResourceBundle>? = null

  private val bundle: ResourceBundle
    get() {
      // If the soft reference was cleared, the bundle is loaded again and cached anew.
      var bundle = SoftReference.dereference(ourBundle)
      if (bundle == null) {
        bundle = ResourceBundle.getBundle(BUNDLE_NAME)
        ourBundle = java.lang.ref.SoftReference(bundle)
      }
      return bundle!!
    }

  fun message(@PropertyKey(resourceBundle = BUNDLE_NAME) key: String, vararg params: Any): String {
    return AbstractBundle.message(bundle, key, *params)
  }
}
