/*
 * Resolves localized strings from the messages.MiniMap resource bundle and caches the loaded
 * bundle behind a soft reference, so it can be reclaimed and is reloaded on demand.
 */
package org.intellij.minimap.utils

import com.intellij.AbstractBundle
import com.intellij.reference.SoftReference
import java.lang.ref.Reference
import java.util.ResourceBundle
import org.jetbrains.annotations.PropertyKey

object MiniMessagesBundle {
    private const val BUNDLE_NAME = "messages.MiniMap"
    private var ourBundle: Reference<ResourceBundle>? = null

    private fun getBundle(): ResourceBundle {
        // Null when nothing is cached yet or the cached bundle has been collected.
        var bundle: ResourceBundle? = SoftReference.dereference(ourBundle)
        if (bundle == null) {
            bundle = ResourceBundle.getBundle(BUNDLE_NAME)
            ourBundle = java.lang.ref.SoftReference(bundle)
        }
        return bundle!!
    }

    fun message(
            @PropertyKey(resourceBundle = "messages.MiniMap") key: String, vararg params: Any
    ): String = AbstractBundle.message(getBundle(), key, *params)
}
