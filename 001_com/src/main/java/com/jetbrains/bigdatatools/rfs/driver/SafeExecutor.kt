/*
 * Runs driver calls either directly or on a worker thread with a time limit, turning timeouts and
 * thrown exceptions into DriverRequestException. TimeoutExecutor records each outcome in a
 * SealedRef, and safeExecute wraps the whole call in a DriverErrorHandler with a fallback.
 */
package com.jetbrains.bigdatatools.rfs.driver

import com.intellij.util.FunctionWithTimeout
import java.util.Optional
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import javax.swing.SwingUtilities

object SafeExecutor {

  /**
   * Holds one computation's outcome; isSealed stays true until a value or an error is stored, and
   * Optional lets a null result differ from no result.
   */
  private class SealedRef<T>(private var value: Optional<T>? = null) {
    var isSealed = true
      private set
    var error: Exception? = null
      private set

    fun set(v: T?) {
      isSealed = false
      value = Optional.ofNullable(v)
    }

    fun get(): T? {
      return if (value!!.isPresent)
        value!!.get()
      else
        null
    }

    fun setError(error: Exception) {
      isSealed = false
      this.error = error
    }
  }

  private class TimeoutExecutor<T>(private val f: () -> T, private val timeout: Long, private val timeoutMessage: String?) : FunctionWithTimeout<SealedRef<T>>() {
    private val iv = SealedRef<T>()

    override fun updateValue(initialValue: SealedRef<T>) {
      try {
        initialValue.set(f())
      }
      catch (e: Exception) {
        initialValue.setError(e)
      }
    }

    fun strictExecute(): T {
      return execute(timeout, true)
    }

    fun simpleExecute(): T {
      // Off the event dispatch thread f runs inline with no limit; on it, the 500 ms default
      // applies.
      return if (!SwingUtilities.isEventDispatchThread()) f()
      else execute(DEFAULT_EDT_TIMEOUT, true)
    }

    private fun execute(tm: Long, interrupt: Boolean): T {
      // On the event dispatch thread the limit is capped, e.g. 5000 becomes 1500 while 800 stays
      // 800.
      val t = if (SwingUtilities.isEventDispatchThread()) minOf(tm, MAX_EDT_TIMEOUT) else tm
      val computed = if (interrupt) withInterrupt(t, iv) else calculate(t, iv)
      // Still sealed means neither a value nor an error was recorded.
      if (computed.isSealed) {
        throw DriverRequestException()
      }
      else {
        computed.error?.let {
          throw if (it is TimeoutException)
            DriverRequestException(TimeoutException(timeoutMessage ?: "${t}ms timeout exceeded. operation interrupted."))
          else DriverRequestException(it)
        }
        @Suppress("UNCHECKED_CAST")
        return computed.get() as T
      }
    }

    private fun withInterrupt(timeout: Long, initialValue: SealedRef<T>): SealedRef<T> {
      val executorService = Executors.newSingleThreadExecutor()
      val future = executorService.submit { this.updateValue(initialValue) }
      // Shutdown here lets the submitted task run but stops the pool taking more; a timed-out get
      // stores its TimeoutException as the error.
      executorService.shutdown()
      try {
        future.get(timeout, TimeUnit.MILLISECONDS)
      }
      catch (e: Exception) {
        initialValue.setError(e)
      }

      if (!executorService.isTerminated) {
        // A task still running after the wait is interrupted rather than left to finish.
        executorService.shutdownNow()
      }
      return initialValue
    }

    companion object {
      private const val DEFAULT_EDT_TIMEOUT = 500L
      private const val MAX_EDT_TIMEOUT = 1500L
    }

  }

  internal fun <T> executeWithTimeOut(timeout: Long, timeoutMessage: String?, f: () -> T): T {
    return TimeoutExecutor(f, timeout, timeoutMessage).strictExecute()
  }

  // Linearise and safely handle different error-kinds in driver
  fun <T> safeExecute(td: () -> T, orElse: (Throwable) -> T, timeout: Long? = null, errorHandler: DriverErrorHandler = PassThroughErrorHandler,
                      timeoutMessage: String? = null): T {
    return errorHandler.withErrorHandling({ if (timeout != null) executeWithTimeOut(timeout, timeoutMessage) { td() } else td() }, orElse)
  }
}
