/*
 * Formats a byte count as a short size string, dividing by 1024 once per unit step.
 */
package com.jetbrains.bigdatatools.common.util

import org.jetbrains.annotations.Nls

object SizeUtils {
  private var units = arrayOf("kB", "MB", "GB", "TB", "PB", "EB", "ZB", "YB")
  private var thresh = 1024

  fun toString(bytes: Int): String = toString(bytes.toLong())

  @Nls
  fun toString(bytes: Long): String {
    if (Math.abs(bytes) < thresh) return "$bytes B"
    var b = bytes
    var u = -1
    // Integer division truncates: 1536 gives "1 kB" and 1048576 gives "1 MB". The bound on u keeps
    // the index within units.
    do {
      b /= thresh
      ++u
    }
    while (Math.abs(b) >= thresh && u < units.size - 1)

    return "$b ${units[u]}"
  }
}
