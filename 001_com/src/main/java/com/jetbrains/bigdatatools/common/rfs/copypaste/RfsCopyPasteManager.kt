package com.jetbrains.bigdatatools.common.rfs.copypaste

import com.intellij.openapi.application.WriteAction

/**
 * Blocks until action has run as a write action, returning its result and rethrowing its
 * exceptions.
 */
fun <T> runWriteActionAndWait(action: () -> T): T {
  return WriteAction.computeAndWait<T, Throwable> {
    return@computeAndWait action()
  }
}
