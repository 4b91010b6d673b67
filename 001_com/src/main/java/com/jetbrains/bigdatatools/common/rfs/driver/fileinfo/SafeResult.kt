/*
 * Holds an outcome that is either a value (OkResult) or a Throwable (ErrorResult), so failures
 * travel as data rather than as exceptions. map and unwrap catch whatever their lambda throws and
 * return it as an ErrorResult. The extension functions below let a chain react to either case and
 * still hand back the same result.
 */
package com.jetbrains.bigdatatools.common.rfs.driver.fileinfo

sealed class SafeResult<out T> {
  abstract val result: T?
  abstract val exception: Throwable?

  val isOk: Boolean
    get() = this is OkResult

  /**
   * Rethrows the stored Throwable unchanged for an ErrorResult, so the caller sees the original
   * exception type.
   */
  fun resultOrThrow(): T = when (this) {
    is OkResult -> result
    is ErrorResult -> throw exception
  }

  inline fun <R> map(f: (T) -> R): SafeResult<R> = when (this) {
    is OkResult -> try {
      OkResult(f(result))
    }
    catch (t: Throwable) {
      ErrorResult(t)
    }
    is ErrorResult -> ErrorResult(exception)
  }

  /**
   * Works like map, except that f returns a SafeResult of its own. That result is passed through
   * as it is, not wrapped a second time.
   */
  inline fun <R> unwrap(f: (T) -> SafeResult<R>): SafeResult<R> = when (this) {
    is OkResult -> try {
      f(result)
    }
    catch (t: Throwable) {
      ErrorResult(t)
    }
    is ErrorResult -> ErrorResult(exception)
  }

  fun getOrNull(): T? = result

  fun exceptionOrNull(): Throwable? = exception
}

inline fun <T> SafeResult<T>.getOrElse(f: (Throwable) -> T): T = when (this) {
  is OkResult -> result
  is ErrorResult -> f(exception)
}

inline fun <T> SafeResult<T>.onError(f: (Throwable) -> Unit): SafeResult<T> {
  if (this is ErrorResult) f(exception)
  return this
}

inline fun <T> SafeResult<T>.onSuccess(f: (T) -> Unit): SafeResult<T> {
  if (this is OkResult) f(result)
  return this
}
