/*
 * Helpers for IntelliJ platform threading: run a lambda later on the event dispatch thread, on a
 * pooled thread, or in a write action, start a backgroundable task under a progress indicator, and
 * run work on the app executor with a promise for the outcome. runAsync builds on BdtAsyncPromise,
 * so its promises get a no-op error handler up front.
 */
@file:JvmName("ThreadUtilsKt")

package com.jetbrains.bigdatatools.util

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.invokeAndWaitIfNeeded
import com.intellij.openapi.progress.PerformInBackgroundOption
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressIndicatorProvider
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.progress.impl.BackgroundableProcessIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import com.intellij.util.concurrency.AppExecutorUtil
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise

fun <T> BdtAsyncPromise(): AsyncPromise<T> {
  val promise = AsyncPromise<T>()
  // The empty handler means the promise has an error handler even when callers attach none.
  promise.onError { }
  return promise
}

/**
 * Returns at once; body runs later on the event dispatch thread and its result is discarded.
 */
fun <T> invokeLater(body: () -> T) = ApplicationManager.getApplication().invokeLater { body() }

/**
 * The returned Future is dropped, so neither body's result nor its exceptions reach the caller.
 */
fun <T> executeOnPooledThread(body: () -> T) {
  ApplicationManager.getApplication().executeOnPooledThread(Runnable { body() })
}

/**
 * Runs body in a write action on the event dispatch thread and returns its result, blocking a
 * caller on another thread until it finishes.
 */
fun <T> invokeAndWaitWriteAction(body: () -> T): T {
  return invokeAndWaitIfNeeded {
    ApplicationManager.getApplication().runWriteAction(Computable { body() })
  }
}

fun launchBackgroundTask(project: Project?, taskName: String, cancelable: Boolean, taskBody: (ProgressIndicator) -> Unit) {

  // Reuses the calling thread's global progress indicator if there is one; only a newly built
  // BackgroundableProcessIndicator applies the cancelable flag.
  fun createBgIndicator(project: Project?, name: String): ProgressIndicator {
    return invokeAndWaitIfNeeded {
      ProgressIndicatorProvider.getGlobalProgressIndicator() ?: BackgroundableProcessIndicator(project, name,
                                                                                              PerformInBackgroundOption.ALWAYS_BACKGROUND,
                                                                                              null,
                                                                                              null, cancelable)
    }
  }

  // The task itself passes canBeCancelled = false, so any cancel option comes only from the
  // indicator.
  val task = object : Task.Backgroundable(project, taskName, false) {
    override fun run(progressIndicator: ProgressIndicator) {
      taskBody(progressIndicator)
    }
  }
  val manager = ProgressManager.getInstance()
  manager.runProcessWithProgressAsynchronously(task, createBgIndicator(project, taskName))
}

inline fun <T> runAsync(crossinline runnable: () -> T): Promise<T> {
  val promise = BdtAsyncPromise<T>()

  // Any Throwable from runnable rejects the promise, and the early return keeps setResult from
  // running after setError.
  AppExecutorUtil.getAppExecutorService().execute {
    val result = try {
      runnable()
    }
    catch (e: Throwable) {
      promise.setError(e)
      return@execute
    }
    promise.setResult(result)
  }

  return promise
}
