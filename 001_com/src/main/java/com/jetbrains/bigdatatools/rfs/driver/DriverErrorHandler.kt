package com.jetbrains.bigdatatools.rfs.driver

/**
 * Error Handler used by drivers for soft error recovery.
 * Spend more attention, because it may seem that coroutine broke up,
 * but it just handles and logs exceptions, returns defaultValue.
 */
interface DriverErrorHandler {
  fun handleError(e: Throwable)
  /**
   * Other Errors are rethrown by withErrorHandling, but UnsatisfiedLinkError is treated as
   * recoverable.
   */
  fun shouldHandle(e: Throwable) = (e is Exception || e is UnsatisfiedLinkError)

  /**
   * @param defaultValue - значение, которое надо вернуть из блока, если ошибка была обработана
   * @param task Function which **might throw** exception
   */
  fun <T> withErrorHandling(task: () -> T, defaultValue: (Throwable) -> T): T {
    return try {
      task()
    }
    catch (e: Throwable) {
      // Unhandled throwables propagate without handleError being called.
      if (!shouldHandle(e)) {
        throw e
      }

      handleError(e)
      // defaultValue receives the caught throwable, so the fallback may depend on it.
      return defaultValue(e)
    }
  }
}
