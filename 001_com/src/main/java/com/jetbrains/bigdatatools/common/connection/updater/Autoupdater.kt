/*
 * Runs a reload callback repeatedly on a pooled thread: each timed request reloads without force
 * and then reschedules itself, and every scheduling cancels pending requests first, so at most one
 * request waits.
 */
package com.jetbrains.bigdatatools.common.connection.updater

import com.intellij.openapi.Disposable
import com.intellij.util.Alarm

class Autoupdater(private val reloadAction: (Boolean) -> Unit, val settings: IntervalUpdateSettings) : Disposable {
  private val alarm = Alarm(Alarm.ThreadToUse.POOLED_THREAD, this)

  fun reload(force: Boolean) {
    reloadAction(force)
  }

  fun scheduleAutoReload() {
    alarm.cancelAllRequests()
    if (alarm.isDisposed)
      return

    // An interval of zero or less schedules nothing, which leaves auto-reload off.
    if (settings.dataUpdateIntervalMillis > 0) {
      alarm.addRequest({
                         reload(false)
                         scheduleAutoReload()
                       }, settings.dataUpdateIntervalMillis)
    }
  }

  fun disableAutoReload() = alarm.cancelAllRequests()

  override fun dispose() {}
}
