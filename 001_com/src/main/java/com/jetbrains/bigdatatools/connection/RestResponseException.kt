/*
 * Reports a non-2xx response, keeping it with its status code and reason; a missing status line
 * gives -1 and a placeholder reason.
 */
package com.jetbrains.bigdatatools.connection

import org.apache.http.HttpResponse

class RestResponseException(val response: HttpResponse, requestDescription: String) : RestException() {

  val actualCode = response.statusLine?.statusCode ?: -1
  val reason = response.statusLine?.reasonPhrase ?: "No status received"

  override val message: String =
    buildString {
      append("Wrong response for '$requestDescription' REST request.\n")
      append("Status code: ${actualCode}(${reason}).\n")
    }
}
