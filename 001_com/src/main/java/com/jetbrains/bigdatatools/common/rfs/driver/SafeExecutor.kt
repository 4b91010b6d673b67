/*
 * Runs driver requests, optionally under a timeout, and reports the outcome as OkResult or
 * ErrorResult instead of letting exceptions escape. Every public entry point first calls
 * checkCorrectThread. It then either runs the task on the caller's thread or passes it to a new
 * TimeoutExecutor, which builds its own thread pool for that one call and turns timeouts into a
 * readable TimeoutException. launchSafeTask and the project-taking safeExecute wrap this in a
 * background progress task or a pooled thread. No pool or result state is shared between calls.
 */
package com.jetbrains.bigdatatools.common.rfs.driver

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsContexts
import com.intellij.util.ConcurrencyUtil
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.ErrorResult
import com.jetbrains.bigdatatools.rfs.driver.DriverRequestException
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.OkResult
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.SafeResult
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import java.util.concurrent.CancellationException
import java.util.concurrent.CompletableFuture
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

object SafeExecutor {
  private val logger = Logger.getInstance(this::class.java)

  private class TimeoutExecutor(
    private val timeout: Long,
    private val timeoutMessage: String?,
  ) {
    private val timeoutAdjusted: Long
      get() {
        return timeout
      }

    // A null result becomes DriverRequestException. Both the java and the coroutine timeout
    // exceptions become one TimeoutException, with the original kept as its cause. Any other error
    // gets the current thread's frames appended, so the log shows both the worker's stack and the
    // caller's stack.
    private fun <T> unwrapResult(computedResult: kotlin.Result<T>?): T {
      if (computedResult == null) throw DriverRequestException()
      val error = computedResult.exceptionOrNull()
      if (error is TimeoutException || error is TimeoutCancellationException) {
        // With no custom message, the bundle text is given the timeout in milliseconds. For
        // example, a timeout of 5000 is formatted into the message as 5000.
        throw TimeoutException(timeoutMessage ?: MessagesBundle.message("driver.timeout.error", timeoutAdjusted)).initCause(error)
      } else if (error != null) {
        error.stackTrace = error.stackTrace + Thread.currentThread().stackTrace
        throw error
      }

      return computedResult.getOrThrow()
    }

    // Starts f on a fresh pool and awaits it for at most timeoutAdjusted milliseconds. The finally
    // block cancels the job and hands pool shutdown to outerScope. That way the caller gets its
    // result or timeout without waiting for the pool's threads to finish.
    suspend fun <T> executeSuspend(outerScope: CoroutineScope, f: suspend () -> T): T {
      val executorService = ThreadPoolExecutor(
        1, 30, 1, TimeUnit.SECONDS, LinkedBlockingQueue<Runnable>(),
        ConcurrencyUtil.newNamedThreadFactory("Driver background request", true, Thread.MIN_PRIORITY)
      )

      val future = CoroutineScope(executorService.asCoroutineDispatcher()).async {
        f()
      }

      val myResult = kotlin.runCatching {
        try {
          withTimeout(timeoutAdjusted) { future.await() }
        }
        finally {
          future.cancel()
          // Shut the pool down in the background, forcing it after ~30 seconds
          outerScope.launch(NonCancellable) {
            withContext(NonCancellable) {
              executorService.shutdown()
              var i = 0
              // 300 checks at 100 ms each give the pool about 30 seconds to finish before it is
              // forced down.
              while (i < 300 && !executorService.isTerminated) {
                delay(100)
                i++
              }
              if (!executorService.isTerminated) {
                executorService.shutdownNow()
              }
            }
          }
        }
      }

      return unwrapResult(myResult)
    }

    // This is the blocking variant. The worker stores f's outcome, including any exception, in
    // myResult. If future.get times out or is interrupted, that exception overwrites myResult, and
    // unwrapResult then maps a timeout to the timeout message.
    fun <T> execute(f: () -> T): T {
      var myResult: kotlin.Result<T>? = null
      val executorService = ConcurrencyUtil.newSingleThreadExecutor("Driver background request")

      val future = executorService.submit {
        myResult = kotlin.runCatching { f() }
      }

      // Shutting down right after submit still lets the queued task run, while refusing further
      // work. The single thread ends once the task does.
      executorService.shutdown()
      try {
        future.get(timeoutAdjusted, TimeUnit.MILLISECONDS)
      }
      catch (t: Throwable) {
        myResult = kotlin.Result.failure(t)
      }

      // This is reached only if the task is still running, for example after a timeout.
      // shutdownNow interrupts the worker, but a task that ignores interrupts keeps running in the
      // background.
      if (!executorService.isTerminated) {
        executorService.shutdownNow()
      }
      return unwrapResult(myResult)
    }
  }

  /**
   * The checks are skipped in unit test mode. Remote calls must not run on the dispatch thread,
   * and that assertion fails hard. A remote call inside a read action is only logged as an error,
   * unless allowInReadAction is true.
   */
  private fun checkCorrectThread(isRemote: Boolean = true, allowInReadAction: Boolean = false) {
    if (ApplicationManager.getApplication().isUnitTestMode) {
      return
    }

    if (isRemote) {
      ApplicationManager.getApplication().assertIsNonDispatchThread()

      if (ApplicationManager.getApplication().isReadAccessAllowed && !allowInReadAction) {
        logger.error("Remote operation is performed in Read action, but not allowed for it")
      }
    }
  }

  fun <T> safeExecute(
    task: () -> T,
    timeout: Long? = null,
    timeoutMessage: String? = null,
    isRemote: Boolean = true,
    allowInReadAction: Boolean = false,
  ): SafeResult<T> {
    checkCorrectThread(isRemote, allowInReadAction)
    // runCatching catches every Throwable, so task failures and timeouts all come back as
    // ErrorResult. Without a timeout, the task runs on the calling thread.
    return kotlin.runCatching {
      val result = if (timeout != null) {
        TimeoutExecutor(timeout, timeoutMessage).execute(task)
      }
      else {
        task()
      }
      OkResult(result)
    }.getOrElse {
      ErrorResult(it)
    }
  }

  @Suppress("MemberVisibilityCanBePrivate")
  suspend fun <T> safeExecuteSuspend(
    outerScope: CoroutineScope,
    task: suspend () -> T,
    timeout: Long? = null,
    timeoutMessage: String? = null,
    isRemote: Boolean = true,
    allowInReadAction: Boolean = false,
  ): SafeResult<T> {
    checkCorrectThread(isRemote, allowInReadAction)
    // Coroutine cancellation is also caught here and returned as ErrorResult rather than being
    // rethrown.
    return kotlin.runCatching {
      val result = if (timeout != null) {
        TimeoutExecutor(timeout, timeoutMessage).executeSuspend(outerScope, task)
      }
      else {
        task()
      }
      OkResult(result)
    }.getOrElse {
      ErrorResult(it)
    }
  }

  /**
   * Returns a future that completes when body finishes.
   */
  fun launchSafeTask(project: Project?,
                     @NlsContexts.ProgressTitle title: String,
                     showProgress: Boolean,
                     timeout: Long? = null,
                     timeoutMessage: String? = null,
                     isRemote: Boolean = true,
                     allowInReadAction: Boolean = false,
                     body: suspend () -> Unit): CompletableFuture<*> {
    return if (showProgress) {
      val future = CompletableFuture<Unit>()
      val progressManager = ProgressManager.getInstance()
      // Failures thrown by runBlockingCancellable itself, such as indicator cancellation, fail the
      // future and are rethrown to the progress task. Failures inside body arrive as ErrorResult
      // and only fail the future.
      progressManager.run(object : Task.Backgroundable(project, title, true) {
        override fun run(indicator: ProgressIndicator) {
          val safeResult = try {
            runBlockingCancellable {
              safeExecuteSuspend(this, body, timeout, timeoutMessage, isRemote, allowInReadAction)
            }
          }
          catch (e: Throwable) {
            future.completeExceptionally(e)
            throw e
          }
          when (safeResult) {
            is ErrorResult -> future.completeExceptionally(safeResult.exception)
            is OkResult -> future.complete(safeResult.result)
          }
        }
      })
      future
    }
    else {
      val future = CompletableFuture<Unit>()
      // On this path the SafeResult is discarded, so the future completes with Unit even when body
      // failed.
      ApplicationManager.getApplication().executeOnPooledThread {
        @Suppress("DEPRECATION")
        runBlocking {
          safeExecuteSuspend(this, body, timeout, timeoutMessage, isRemote, allowInReadAction)
        }
        future.complete(Unit)
      }
      future
    }
  }

  /**
   * When showProgress is true, the calling thread blocks on join until the background task has
   * stored its SafeResult. A CancellationException from join is returned as ErrorResult.
   */
  fun <T> safeExecute(project: Project?,
                      @NlsContexts.ProgressTitle
                      name: String,
                      showProgress: Boolean = true,
                      timeout: Long? = null,
                      timeoutMessage: String? = null,
                      isRemote: Boolean = true,
                      allowInReadAction: Boolean = false,
                      body: () -> T): SafeResult<T> {
    return if (showProgress) {
      val progressManager = ProgressManager.getInstance()
      val result = CompletableFuture<SafeResult<T>>()
      progressManager.run(object : Task.Backgroundable(project, name, true) {
        override fun run(indicator: ProgressIndicator) {
          val safeResult = safeExecute(body, timeout, timeoutMessage, isRemote, allowInReadAction)
          result.complete(safeResult)
        }
      })
      try {
        result.join()
      }
      catch (e: CancellationException) {
        ErrorResult(e)
      }
    }
    else {
      safeExecute(body, timeout, timeoutMessage, isRemote, allowInReadAction)
    }
  }
}
