/*
 * Polls at a fixed interval: getDelay ignores the callback's result and always returns
 * updateDelay, while the constructor flags choose whether runs need the active frame and how long
 * the first run waits.
 */
package com.jetbrains.bigdatatools.util

import com.intellij.openapi.Disposable
import com.jetbrains.bigdatatools.rfs.util.SafeAlarm

class SimpleRfsUpdater(alarm: SafeAlarm, private val updateDelay: Int = 1000, runOnlyInActiveFrame: Boolean = true,
  startupDelay: Int = 0)
  : AbstractRfsUpdater(alarm, startupDelay) {
  override val runWithActiveFrameOnly: Boolean = runOnlyInActiveFrame

  /**
   * Builds its own pooled-thread SafeAlarm bound to the given disposable.
   */
  constructor(disposable: Disposable, delay: Int = 1000, runOnlyInActiveFrame: Boolean = true, startupDelay: Int = 0)
    : this(SafeAlarm(SafeAlarm.ThreadToUse.POOLED_THREAD, disposable), delay, runOnlyInActiveFrame, startupDelay)

  override fun getDelay(lastRun: Boolean): Int {
    return updateDelay
  }
}
