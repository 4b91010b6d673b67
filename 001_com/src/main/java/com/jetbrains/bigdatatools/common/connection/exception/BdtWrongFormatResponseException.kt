/*
 * Reconnectable base for responses whose body is not in the expected format.
 */
package com.jetbrains.bigdatatools.common.connection.exception

open class BdtWrongFormatResponseException : BdtGenericConnectionException() {
  override val shortDescription: String = "Wrong response message format"
}
