/*
 * A successful SafeResult that carries its value and has a null exception.
 */
package com.jetbrains.bigdatatools.common.rfs.driver.fileinfo

data class OkResult<out T>(override val result: T) : SafeResult<T>() {
  override val exception: Throwable?
    get() = null
}
