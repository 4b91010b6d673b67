/*
 * Hands an AbstractRfsUpdater its Alarm and startup delay, and answers the delay and active-frame
 * questions the superclass asks with fixed values chosen at construction.
 */
package com.jetbrains.bigdatatools.common.util

import com.intellij.openapi.Disposable
import com.intellij.util.Alarm

class SimpleRfsUpdater(alarm: Alarm,
                       private val updateDelay: Int = 1000,
                       runOnlyInActiveFrame: Boolean = true,
                       startupDelay: Int = 0)
  : AbstractRfsUpdater(alarm, startupDelay) {

  override val runWithActiveFrameOnly: Boolean = runOnlyInActiveFrame

  /**
   * Builds its own Alarm on a pooled thread, bound to the given Disposable, so callers need not
   * create one.
   */
  constructor(disposable: Disposable, delay: Int = 1000, runOnlyInActiveFrame: Boolean = true, startupDelay: Int = 0): this(
    Alarm(Alarm.ThreadToUse.POOLED_THREAD, disposable), delay, runOnlyInActiveFrame, startupDelay
  )

  /**
   * lastRun is ignored, so every call returns the same updateDelay, which is 1000 by default.
   */
  override fun getDelay(lastRun: Boolean): Int {
    return updateDelay
  }
}
