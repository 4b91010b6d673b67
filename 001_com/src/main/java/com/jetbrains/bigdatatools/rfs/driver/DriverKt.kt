/*
 * Schedules a recurring task, using 60000 for both event and update delays, that calls
 * refreshConnection whenever isAvailable reports FAILED, with exceptions ignored.
 */
package com.jetbrains.bigdatatools.rfs.driver

import com.intellij.openapi.Disposable
import com.jetbrains.bigdatatools.util.SimpleRfsUpdater

fun Driver.initDriverUpdater() {
  val delay = 60000
  // The cast requires the driver to be Disposable, otherwise it throws ClassCastException.
  val updater = SimpleRfsUpdater(this as Disposable, eventDelay = delay, forceUpdate = true, updateDelay = delay)

  updater.scheduleUpdate {
    if (this.isAvailable(true) == DriverConnectionStatus.FAILED) {
      refreshConnection(true)
    }
    return@scheduleUpdate false
  }
}
