/*
 * Holds a failed HTTP response with its request description and body text, and builds a readable
 * error message.
 */
package com.jetbrains.bigdatatools.common.connection.exception.impl

import org.apache.http.HttpResponse

class RestResponseExceptionData(val response: HttpResponse, private val requestDescription: String,
                                val contentString: String) {
  /**
   * This is null when the response has no status line.
   */
  val actualCode: Int?
    get() = response.statusLine?.statusCode
  val reason
    get() = response.statusLine?.reasonPhrase ?: "No status received"
  /**
   * A blank body shows as "<EMPTY>", so the message never ends with an empty value.
   */
  val message: String
    get() = "REST '$requestDescription' wrong response. " +
        "\nCode: $actualCode($reason), " + "\n" + ", Content: ${contentString.ifBlank { "<EMPTY>" }}"
}
