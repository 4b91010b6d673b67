/*
 * Reports a REST response with an unexpected status as a reconnectable exception, naming the
 * reason in the description.
 */
package com.jetbrains.bigdatatools.common.connection.exception

import com.jetbrains.bigdatatools.common.connection.exception.impl.RestResponseException
import com.jetbrains.bigdatatools.common.util.MessagesBundle

class BdtUnexpectedRestResponseException(override val cause: RestResponseException) : BdtGenericConnectionException() {
  /**
   * Uses the HTTP reason phrase, or else the status code: a 503 with no phrase gives "503 code".
   */
  private val reasonPhrase = cause.data.response.statusLine.let { it.reasonPhrase ?: "${it?.statusCode} code" }
  override val shortDescription: String = MessagesBundle.message("connection.error.common.unexpected.rest.response", reasonPhrase)
}
