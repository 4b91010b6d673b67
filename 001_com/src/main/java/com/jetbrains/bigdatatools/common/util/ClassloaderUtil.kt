/*
 * Runs a block with the receiver's class loader as the thread context loader, then restores the
 * previous loader even if the block throws.
 */
package com.jetbrains.bigdatatools.common.util

inline fun <T : Any, R> T.withPluginClassLoader(block: () -> R): R {
  val oldClassLoader = Thread.currentThread().contextClassLoader
  try {
    Thread.currentThread().contextClassLoader = this.javaClass.classLoader
    return block()
  }
  finally {
    Thread.currentThread().contextClassLoader = oldClassLoader
  }
}
