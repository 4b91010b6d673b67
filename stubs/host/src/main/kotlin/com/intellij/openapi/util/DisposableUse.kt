// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.util

import com.intellij.openapi.Disposable

/**
 * Runs the block on the disposable and disposes it afterwards, also when the block throws.
 */
inline fun <T : Disposable, R> T.use(block: (T) -> R): R {
  try {
    return block(this)
  }
  finally {
    Disposer.dispose(this)
  }
}
