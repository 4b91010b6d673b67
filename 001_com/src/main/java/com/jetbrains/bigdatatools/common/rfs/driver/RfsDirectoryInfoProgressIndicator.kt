/*
 * Progress indicator that forwards a stored count and size to progress subscribers and a possibly
 * null throwable to finish subscribers.
 */
package com.jetbrains.bigdatatools.common.rfs.driver

import com.intellij.openapi.progress.util.ProgressIndicatorBase
import com.jetbrains.bigdatatools.delegate.Delegate
import com.jetbrains.bigdatatools.delegate.Delegate2

class RfsDirectoryInfoProgressIndicator: ProgressIndicatorBase() {
  val progressNotifier = Delegate2<Int, Long, Unit>()
  val finishNotifier = Delegate<Throwable?, Unit>()

  private var totalCount: Int = 0
  private var totalSize: Long = 0

  /**
   * Passes count first, then size, matching the Int, Long order of progressNotifier.
   */
  fun notifyProgress() {
    progressNotifier.notify(totalCount, totalSize)
  }

  fun notifyFinish(throwable: Throwable?) {
    finishNotifier.notify(throwable)
  }
}
