/*
 * Wraps an inner error handler, running the preProcess and postProcess hooks before and after it;
 * both hooks do nothing by default.
 */
package com.jetbrains.bigdatatools.rfs.driver

open class CompositeDriverErrorHandler(private val innerHandler: DriverErrorHandler) : DriverErrorHandler {
  open fun preProcess(e: Throwable) = Unit
  open fun postProcess(e: Throwable) = Unit

  override fun handleError(e: Throwable) {
    preProcess(e)
    innerHandler.handleError(e)
    postProcess(e)
  }
}
