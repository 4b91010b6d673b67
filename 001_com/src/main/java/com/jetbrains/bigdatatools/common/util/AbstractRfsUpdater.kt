/*
 * Drives a self-repeating update on an Alarm: scheduleUpdate queues a request that calls the
 * callback and re-queues itself after getDelay's interval. invokeUpdateImmediately re-posts that
 * request at zero delay, and disposal ends the loop.
 */
package com.jetbrains.bigdatatools.common.util

import com.intellij.openapi.diagnostic.Logger
import com.intellij.serviceContainer.AlreadyDisposedException
import com.intellij.util.Alarm

abstract class AbstractRfsUpdater(private val alarm: Alarm, private val startupDelay: Int = 0) {
  open val runWithActiveFrameOnly: Boolean = true
  /**
   * Kept so invokeUpdateImmediately can restart the same loop; it stays set after stopUpdate.
   */
  private var executingRequest: (() -> Unit)? = null

  /**
   * Captures the stack of the scheduling call so that failures inside later timer runs can be
   * traced back.
   */
  private var initStackThrowable: Throwable? = null

  abstract fun getDelay(lastRun: Boolean): Int

  fun scheduleUpdate(onUpdate: () -> Boolean) {
    alarm.cancelAllRequests()
    initStackThrowable = Exception("Schedule init")
    if (alarm.isDisposed) return
    val request = { updateImpl(onUpdate) }
    executingRequest = request
    alarm.addRequest(request, startupDelay, runWithActiveFrameOnly)
  }

  fun isRunning(): Boolean {
    return !alarm.isEmpty
  }

  fun stopUpdate() {
    alarm.cancelAllRequests()
  }

  fun invokeUpdateImmediately() {
    alarm.cancelAllRequests()
    executingRequest?.let {
      alarm.addRequest(it, 0, runWithActiveFrameOnly)
    }
  }

  protected open fun updateImpl(onUpdate: () -> Boolean) {
    if (alarm.isDisposed) return
    // The callback's return value picks between getDelay(true) and getDelay(false) for the next
    // run.
    val isLastRun = onUpdate()
    val delay = getDelay(isLastRun)
    try {
      // Disposal can happen while onUpdate runs, so it is checked again before re-queuing.
      if (alarm.isDisposed) return
      alarm.addRequest(
        { updateImpl(onUpdate) },
        delay,
        runWithActiveFrameOnly
      )
    }
    catch (t: AlreadyDisposedException) {
      initStackThrowable?.let {
        LOG.info("Exception during schedule update. Init stacktrace", it)
      }
      LOG.info(t)
    }
    catch (t: Throwable) {
      initStackThrowable?.let {
        LOG.error("Exception during schedule update. Init stacktrace", it)
      }
      LOG.error("Bdt Update exception", t)
    }
  }

  companion object {
    private val LOG: Logger = Logger.getInstance(this::class.java)
  }
}
