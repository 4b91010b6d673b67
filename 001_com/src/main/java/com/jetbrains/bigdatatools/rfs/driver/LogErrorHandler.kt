/*
 * Handles driver errors by logging them at info level, without rethrowing them.
 */
package com.jetbrains.bigdatatools.rfs.driver

import com.intellij.openapi.diagnostic.Logger

object LogErrorHandler : DriverErrorHandler {
  private val logger = Logger.getInstance(LogErrorHandler::class.java)

  override fun handleError(e: Throwable) {
    logger.info(e)
  }
}
