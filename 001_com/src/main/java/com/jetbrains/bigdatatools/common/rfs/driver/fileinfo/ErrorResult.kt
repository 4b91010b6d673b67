/*
 * A failed SafeResult: it holds the exception and always has a null result.
 */
package com.jetbrains.bigdatatools.common.rfs.driver.fileinfo

class ErrorResult<out T>(override val exception: Throwable) : SafeResult<T>() {
  override val result: T?
    get() = null

  override fun toString(): String = "ErrorResult($exception)"
}
