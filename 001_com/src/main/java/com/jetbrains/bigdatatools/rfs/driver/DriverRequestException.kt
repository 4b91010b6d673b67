/*
 * Exception for failed driver requests: one constructor wraps a cause in the message, the other
 * reports a timeout.
 */
package com.jetbrains.bigdatatools.rfs.driver

class DriverRequestException : Exception {
  constructor(cause: Exception) : super("Exception during driver request: $cause", cause)
  constructor() : super("Timeout reached during driver request")
}
