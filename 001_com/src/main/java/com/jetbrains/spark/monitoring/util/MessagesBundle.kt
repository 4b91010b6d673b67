/*
 * Returns localized strings from the messages.SparkMonitoring resource bundle, with the given
 * parameters formatted in.
 */
package com.jetbrains.spark.monitoring.util

import com.intellij.AbstractBundle
import com.intellij.reference.SoftReference
import org.jetbrains.annotations.PropertyKey
import java.lang.ref.Reference
import java.util.ResourceBundle

object MessagesBundle {
  private var ourBundle: Reference<ResourceBundle>? = null

  /**
   * The bundle is held through a soft reference, so the garbage collector may drop it under memory
   * pressure, and the next access then reloads and caches it again.
   */
  private val bundle: ResourceBundle
    get() = SoftReference.dereference(ourBundle) ?: ResourceBundle.getBundle(BUNDLE_NAME).also {
      ourBundle = java.lang.ref.SoftReference(it)
    }

  fun message(@PropertyKey(resourceBundle = BUNDLE_NAME) key: String, vararg params: Any): String =
    AbstractBundle.message(bundle, key, *params)

  private const val BUNDLE_NAME = "messages.SparkMonitoring"
}
