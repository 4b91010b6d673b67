/*
 * Thin wrapper that forwards trace, info and error calls unchanged to the platform logger for a
 * class.
 */
package com.jetbrains.bigdatatools.common.util

import com.intellij.openapi.diagnostic.Logger

class SmartLogger(clazz: Class<*>) {
  private val logger = Logger.getInstance(clazz)

  fun trace(message: String) = logger.trace(message)

  fun info(t: Throwable) = logger.info(t)

  fun info(message: String) = logger.info(message)

  fun error(t: Throwable) = logger.error(t)
}
