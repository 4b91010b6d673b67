package com.jetbrains.bigdatatools.rfs.driver

/**
 * Rethrows every error, for callers that report failures themselves.
 */
object PassThroughErrorHandler : DriverErrorHandler {
  override fun handleError(e: Throwable) {
    throw e
  }
}
