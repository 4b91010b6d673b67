/*
 * Wraps an IntelliJ Alarm, choosing its thread through its own enum, and can drop new requests
 * once the alarm is disposed instead of passing them on.
 */
package com.jetbrains.bigdatatools.rfs.util

import com.intellij.openapi.Disposable
import com.intellij.util.Alarm

class SafeAlarm(threadToUse: ThreadToUse, parentDisposable: Disposable) {
  enum class ThreadToUse { SWING_THREAD, POOLED_THREAD }

  /**
   * Mapped by constant name, so each ThreadToUse constant must exist under the same name in
   * Alarm.ThreadToUse.
   */
  private val alarm = Alarm(Alarm.ThreadToUse.valueOf(threadToUse.name), parentDisposable)

  val isDisposed: Boolean
    get() = alarm.isDisposed

  val isEmpty: Boolean
    get() = alarm.isEmpty

  fun addRequest(request: () -> Unit, delayMillis: Int, runWithActiveFrameOnly: Boolean, skipIfDisposed: Boolean) {
    // When skipIfDisposed is false, the request is still handed to the disposed alarm.
    if (alarm.isDisposed && skipIfDisposed) return
    alarm.addRequest(request, delayMillis, runWithActiveFrameOnly)
  }

  fun cancelAllRequests() {
    alarm.cancelAllRequests()
  }
}
