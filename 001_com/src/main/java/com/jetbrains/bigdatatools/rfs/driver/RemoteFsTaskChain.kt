/*
 * Tries a list of fallback tasks in order until one succeeds, collecting each failure's message so
 * that, if none succeeds, one exception lists them all.
 */
package com.jetbrains.bigdatatools.rfs.driver

import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.progress.ProgressIndicator

open class RemoteFsTaskChain(private val tasks: List<RemoteFsTask>) : RemoteFsTask("Chain of tasks: $tasks") {
  protected open fun allFailedException(errors: Collection<String>): Exception = DriverException("All the possible options have been tried and failed. Errors encountered: " + errors.joinToString(
    separator = "\n"))

  protected open fun runWithHandler(indicator: ProgressIndicator) {
    val myErrors = ArrayList<String>()
    val collectingHandler = object : CompositeDriverErrorHandler(LogErrorHandler) {
      override fun preProcess(e: Throwable) {
        myErrors.add(e.message.toString())
      }
    }
    // Since || short-circuits, tasks after the first success are skipped; with A, B, C where B
    // succeeds, C never runs. An empty list gives false.
    val res = tasks.fold(false) { acc, nextTask -> acc || nextTask.executeWithBoolResult(indicator, collectingHandler) }
    // Cancellation is reported ahead of failure, even when every task also failed.
    if (indicator.isCanceled) throw DriverException("Task has been cancelled")
    if (!res) throw allFailedException(myErrors)
  }

  override fun run(indicator: ProgressIndicator) {
    runWithHandler(indicator)
  }

  override fun executeWithBoolResult(parentProgressIndicator: ProgressIndicator?, errorHandler: DriverErrorHandler): Boolean {
    try {
      val indicator = parentProgressIndicator ?: EmptyProgressIndicator()
      return runWithHandler(indicator).run { true }
    }
    catch (e: Exception) {
      // Cancellation and the all-failed error both reach the caller's handler and yield false.
      errorHandler.handleError(e)
    }
    return false
  }
}
