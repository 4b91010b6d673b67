// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.application

import com.intellij.openapi.util.Computable
import javax.swing.SwingUtilities

fun runInEdt(modalityState: ModalityState? = null, runnable: () -> Unit) {
  val app = ApplicationManager.getApplication()
  if (app.isDispatchThread) runnable()
  else app.invokeLater(runnable, modalityState ?: ModalityState.defaultModalityState())
}

fun <T> invokeAndWaitIfNeeded(modalityState: ModalityState? = null, runnable: () -> T): T {
  if (SwingUtilities.isEventDispatchThread()) return runnable()
  var result: Result<T>? = null
  ApplicationManager.getApplication().invokeAndWait({ result = runCatching(runnable) }, modalityState ?: ModalityState.defaultModalityState())
  return result!!.getOrThrow()
}

fun invokeLater(modalityState: ModalityState? = null, runnable: () -> Unit) {
  ApplicationManager.getApplication().invokeLater(runnable, modalityState ?: ModalityState.defaultModalityState())
}

inline fun <T> runReadAction(crossinline runnable: () -> T): T =
  ApplicationManager.getApplication().runReadAction(Computable { runnable() })

inline fun <T> runWriteAction(crossinline runnable: () -> T): T =
  ApplicationManager.getApplication().runWriteAction(Computable { runnable() })
