/*
 * Validates an address, returning null when it is valid or an error message otherwise.
 */
package org.com.jetbrains.bigdatatools.hdfs.settings

import com.jetbrains.bigdatatools.common.util.BdtUrlUtils
import com.jetbrains.bigdatatools.common.util.MessagesBundle

internal object AddressValidator : (String) -> String? {
  override fun invoke(text: String): String? =
    BdtUrlUtils.validateUrl(text.replace("hdfs://", "http://"))?.let { error ->
      error.ifEmpty { null }?.let {
        // An empty validator error falls back to the generic message.
        MessagesBundle.message("url.format.error.detailed", it)
      } ?: MessagesBundle.message("url.format.error")
    }
}
