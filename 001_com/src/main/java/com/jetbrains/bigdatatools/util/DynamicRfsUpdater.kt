/*
 * Backs off polling: getDelay resets to startDelay when the callback returns true, and otherwise
 * grows by delayStep while below delayLimit.
 */
package com.jetbrains.bigdatatools.util

import com.intellij.openapi.Disposable
import com.jetbrains.bigdatatools.rfs.util.SafeAlarm

class DynamicRfsUpdater(disposable: Disposable, private val startDelay: Int, private val delayLimit: Int,
  private val delayStep: Int)
  : AbstractRfsUpdater(SafeAlarm(SafeAlarm.ThreadToUse.POOLED_THREAD, disposable)) {
  private var currentDelay: Int = startDelay
  override fun getDelay(lastRun: Boolean): Int {
    if (lastRun) {
      currentDelay = startDelay
    }
    else {
      // For example, with start 1000, step 1000 and limit 2500, misses give 2000, then 3000, and
      // then it stays at 3000.
      if (currentDelay < delayLimit) {
        currentDelay += delayStep
      }
    }
    return currentDelay
  }
}
