/*
 * Helpers that run code on the Swing event thread, on a pooled thread, or inside a modal progress
 * task, choosing the path from the calling thread where needed.
 */
package com.jetbrains.bigdatatools.common.util

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import javax.swing.SwingUtilities

fun <T> invokeAndWaitSwing(body: () -> T): T {
  // On the event thread the body runs inline, because invokeAndWait throws when called from that
  // thread.
  if (SwingUtilities.isEventDispatchThread()) return body()
  var result: Result<T>? = null
  // The value or exception is carried back in a Result and returned or rethrown on the caller's
  // thread.
  SwingUtilities.invokeAndWait { result = runCatching(body) }
  return result!!.getOrThrow()
}

fun executeOnPooledThread(body: () -> Unit) {
  ApplicationManager.getApplication().executeOnPooledThread(body)
}

fun invokeLater(body: () -> Unit) {
  ApplicationManager.getApplication().invokeLater(body)
}

fun executeNotOnEdt(body: () -> Unit) {
  // Off the event thread the body runs synchronously on the caller's thread; on it, the body is
  // moved to a pooled thread and the call returns at once.
  if (SwingUtilities.isEventDispatchThread()) ApplicationManager.getApplication().executeOnPooledThread(body) else body()
}

/**
 * Runs body in a cancelable modal task and waits for its result; cancelling gives null.
 */
fun <T> invokeAndWaitSwingModalTaskWithCancelableBackground(project: Project?, title: String, body: (ProgressIndicator) -> T): T? {
  var result: T? = null
  invokeAndWaitSwing {
    ProgressManager.getInstance().run(object : Task.Modal(project, title, true) {
      override fun run(indicator: ProgressIndicator) {
        // Assigned from the task's thread; the result stays null unless body finishes.
        result = body(indicator)
      }
    })
  }
  return result
}
