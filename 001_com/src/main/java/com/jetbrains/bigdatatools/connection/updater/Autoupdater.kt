/*
 * Wraps a reload callback and repeats it on a pooled-thread alarm that this object owns, so
 * disposing this object ends the timer.
 */
package com.jetbrains.bigdatatools.connection.updater

import com.intellij.openapi.Disposable
import com.intellij.util.Alarm

class Autoupdater(private val reloadAction: (forced: Boolean) -> Unit, val settings: IntervalUpdateSettings) : Disposable {
  private val alarm = Alarm(Alarm.ThreadToUse.POOLED_THREAD, this)

  fun reload(force: Boolean) {
    reloadAction(force)
  }

  fun scheduleAutoReload() {
    alarm.cancelAllRequests()
    if (!alarm.isDisposed && settings.dataUpdateIntervalMillis > 0) {
      // The request reloads unforced and then reschedules itself, so runs repeat until disabled;
      // an interval of zero or less schedules nothing.
      alarm.addRequest({
                         reload(false)
                         scheduleAutoReload()
                       }, settings.dataUpdateIntervalMillis.toLong())

    }
  }

  fun disableAutoReload() {
    alarm.cancelAllRequests()
  }

  override fun dispose() {
  }
}
