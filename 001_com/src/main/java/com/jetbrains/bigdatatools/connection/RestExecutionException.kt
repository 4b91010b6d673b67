/*
 * Wraps a failure thrown while executing a request, combining the request description with the
 * cause's presentable text.
 */
package com.jetbrains.bigdatatools.connection

import com.jetbrains.bigdatatools.util.toPresentableText

class RestExecutionException(requestDescription: String,
                             override val cause: Throwable) : RestException() {
  override val message: String = "Error during '${requestDescription}' request.\n${cause.toPresentableText()}"
}
