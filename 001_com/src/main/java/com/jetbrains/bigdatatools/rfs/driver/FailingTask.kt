/*
 * A task that holds an earlier throwable and fails with it when run.
 */
package com.jetbrains.bigdatatools.rfs.driver

import com.intellij.openapi.progress.ProgressIndicator

class FailingTask(private val e: Throwable): RemoteFsTask("Failed to construct a proper task") {
  override fun run(indicator: ProgressIndicator) {
    // Builds a DriverException from this task's title and the stored cause.
    throw DriverException(title, e)
  }

}
