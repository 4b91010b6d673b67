/*
 * Lengthens the update delay step by step up to a limit, and resets it after the last run.
 */
package com.jetbrains.bigdatatools.common.util

import com.intellij.openapi.Disposable
import com.intellij.util.Alarm

/**
 * Update files by more and more longer periods
 */
class DynamicRfsUpdater(disposable: Disposable,
                        private val startDelay: Int,
                        private val delayLimit: Int,
                        private val delayStep: Int)
  : AbstractRfsUpdater(Alarm(Alarm.ThreadToUse.POOLED_THREAD, disposable)) {
  private var currentDelay: Int = startDelay

  /**
   * The limit is checked before adding, so with start 1000, step 500 and limit 1800 the delays are
   * 1500, 2000, 2000.
   */
  override fun getDelay(lastRun: Boolean): Int {
    if (lastRun) {
      currentDelay = startDelay
    }
    else {
      if (currentDelay < delayLimit) {
        currentDelay += delayStep
      }
    }
    return currentDelay
  }
}
