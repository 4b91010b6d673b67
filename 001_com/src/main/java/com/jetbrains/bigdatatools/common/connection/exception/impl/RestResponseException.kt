/*
 * A REST failure whose message and status code come from its response data.
 */
package com.jetbrains.bigdatatools.common.connection.exception.impl

open class RestResponseException(val data: RestResponseExceptionData) : RestException() {
  val actualCode: Int?
    get() = data.actualCode

  override val message: String
    get() = data.message
}
