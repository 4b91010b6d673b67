/*
 * Runs an inner remote task only if the condition, checked against the progress indicator, holds;
 * otherwise it calls onFailure instead. By default the condition always passes.
 */
package com.jetbrains.bigdatatools.rfs.driver

import com.intellij.openapi.progress.ProgressIndicator

class ConditionedRemoteFsTask(title: String,
                              private val inner: RemoteFsTask,
                              private val condition: (ProgressIndicator) -> Boolean = { true },
                              private val onFailure: () -> Unit = {}
) : RemoteFsTask(title) {

  override fun run(indicator: ProgressIndicator) {
    if (condition(indicator)) inner.run(indicator)
    else onFailure()
  }

  // Error handling and its Boolean result come from the inner task, even when it never ran.
  override fun onError(e: Throwable): Boolean {
    return inner.onError(e)
  }

}
