/*
 * An exception whose message is set separately from the wrapped cause's message.
 */
package com.intellij.bigdatatools.notebooks.core.api.executor

class PresentableException(message: String, cause: Throwable) : Exception(cause) {
  override val message: String = message
}
