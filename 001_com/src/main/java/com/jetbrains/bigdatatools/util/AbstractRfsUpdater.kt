/*
 * Runs a callback repeatedly on a SafeAlarm: scheduleUpdate drops pending requests and queues the
 * first run after startupDelay, and each run queues the next after the delay that getDelay derives
 * from the callback's Boolean result.
 */
package com.jetbrains.bigdatatools.util

import com.jetbrains.bigdatatools.rfs.util.SafeAlarm

abstract class AbstractRfsUpdater(private val alarm: SafeAlarm, private val startupDelay: Int = 0) {

  open val runWithActiveFrameOnly: Boolean = true

  protected open fun updateImpl(onUpdate: () -> Boolean) {
    // A disposed alarm ends the chain, because no further request is queued.
    if (alarm.isDisposed) return

    val isLastRun = onUpdate()
    val delay = getDelay(isLastRun)

    alarm.addRequest(
      { updateImpl(onUpdate) },
      delay, runWithActiveFrameOnly,
      true)

  }

  abstract fun getDelay(lastRun: Boolean): Int


  open fun scheduleUpdate(onUpdate: () -> Boolean) {
    alarm.cancelAllRequests()
    if (!alarm.isDisposed) {
      alarm.addRequest({ updateImpl(onUpdate) }, startupDelay, runWithActiveFrameOnly, true)
    }
  }

  fun isRunning() = !alarm.isEmpty

  open fun stopUpdate() {
    alarm.cancelAllRequests()
  }
}
