/*
 * Exposes a static message lookup backed by the "messages.TencentCosBundle" resource bundle,
 * forwarding key and parameters to DynamicBundle.getMessage.
 */
package org.com.jetbrains.bigdatatools.tencent.cos.utils

import com.intellij.DynamicBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.PropertyKey

object TencentCosMessagesBundle : DynamicBundle("messages.TencentCosBundle") {
  @Nls
  @JvmStatic
  fun message(@PropertyKey(resourceBundle = "messages.TencentCosBundle") key: String, vararg params: Any): String = getMessage(key, *params)
}
