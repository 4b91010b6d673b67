package com.jetbrains.bigdatatools.rfs.driver

interface ErrorHandlingDriver: Driver {
  /**
   * Performs some operation with driver
   * In some unexpected error occurs, it operation fails
   *  returns default value
   *  debug log is printed
   *  error is registered to be shown to the user
   */
  fun <T>  executeWith(td: (Driver) -> T, orElse: T, errorHandler: DriverErrorHandler?): T


  /**
   * Errors registered by failed executeWith calls, kept for showing to the user.
   */
  val errors: Collection<DriverErrorElement<*>>
  fun hasErrors(): Boolean
  fun clearErrors()
}
