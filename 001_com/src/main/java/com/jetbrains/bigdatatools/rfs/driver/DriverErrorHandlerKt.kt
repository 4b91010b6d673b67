/*
 * Returns a composite handler whose postProcess hook calls afterHandler.handleError.
 */
package com.jetbrains.bigdatatools.rfs.driver

fun DriverErrorHandler.with(afterHandler: DriverErrorHandler) = object : CompositeDriverErrorHandler(this) {
  override fun postProcess(e: Throwable) {
    afterHandler.handleError(e)
  }
}
