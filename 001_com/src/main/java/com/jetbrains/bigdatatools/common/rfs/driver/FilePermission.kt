/*
 * Holds a file's read, write and execute flags and renders them as a Unix-style permission string.
 */
package com.jetbrains.bigdatatools.common.rfs.driver

import com.intellij.openapi.util.NlsSafe

data class FilePermission(val readable: Boolean,
                          val writeable: Boolean,
                          val executable: Boolean) {
  @NlsSafe
  fun printString(): String {
    val r = if (readable) "r" else "-"
    val w = if (writeable) "w" else "-"
    val x = if (executable) "x" else "-"
    // Readable and executable only yields "r-x".
    return "$r$w$x"
  }
}
