/*
 * Logger extensions that run a block and report failures through error, then return null, rethrow,
 * or pass back the boolean.
 */
package com.jetbrains.bigdatatools.common.util

import com.intellij.openapi.diagnostic.Logger

fun <T> Logger.tryOrNull(message: String, block: () -> T): T? {
  return try {
    block()
  }
  catch (e: Exception) {
    error(message, e)
    null
  }
}

fun <T> Logger.tryOrThrow(message: String, block: () -> T): T {
  return try {
    // A null result becomes a NullPointerException, which is logged and rethrown like any other
    // Exception.
    block() ?: throw NullPointerException()
  }
  catch (e: Exception) {
    error(message, e)
    throw e
  }
}

fun Logger.assertTrue(value: Boolean, block: () -> String): Boolean {
  if (!value) {
    val resultMessage = "Assertion failed: ${block.invoke()}"
    error(resultMessage, Throwable(resultMessage))
  }
  return value
}
