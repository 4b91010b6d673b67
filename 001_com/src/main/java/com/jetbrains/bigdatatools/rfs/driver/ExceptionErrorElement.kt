/*
 * Wraps a throwable as a driver error element described by its message.
 */
package com.jetbrains.bigdatatools.rfs.driver

 class ExceptionErrorElement(error: Throwable) : DriverErrorElement<Throwable>(error) {
  /**
   * A null message falls back to "Error: " plus the throwable's simple class name.
   */
  override val description: String
    get() = error.message ?: ("Error: " + error.javaClass.simpleName)
}
