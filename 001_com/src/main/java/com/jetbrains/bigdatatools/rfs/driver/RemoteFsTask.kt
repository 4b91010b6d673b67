/*
 * Lets a background task also run synchronously on the calling thread and report success as a
 * Boolean. The error handler wraps the run, and subclasses shape the failure path through onError.
 */
package com.jetbrains.bigdatatools.rfs.driver

import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task

abstract class RemoteFsTask(title: String) : Task.Backgroundable(null, title) {
  open fun executeWithBoolResult(parentProgressIndicator: ProgressIndicator? = null,
                                 errorHandler: DriverErrorHandler = NotificationErrorHandler): Boolean {
    return errorHandler.withErrorHandling({
                                            // run is called directly here, so a missing caller
                                            // indicator is replaced with an
                                            // EmptyProgressIndicator.
                                            val indicator = parentProgressIndicator ?: EmptyProgressIndicator()
                                            run(indicator)
                                            true
                                          }, { onError(it) })
  }

  /**
   * Failure callback given to the error handler; the default yields false.
   */
  open fun onError(e: Throwable): Boolean {
    return false
  }
}
