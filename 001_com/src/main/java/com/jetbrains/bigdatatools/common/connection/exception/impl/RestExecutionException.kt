/*
 * Wraps a failure that happened while a REST request was running, and names the request.
 */
package com.jetbrains.bigdatatools.common.connection.exception.impl

import com.jetbrains.bigdatatools.common.util.toPresentableText

class RestExecutionException(requestDescription: String, override val cause: Throwable) : RestException() {
  /**
   * The message puts the request description on the first line and the readable cause text on the
   * next.
   */
  override val message: String = """Error during '$requestDescription' request.
${cause.toPresentableText()}"""
}
