/*
 * Schedules a repeating task on the Swing event thread that advances an index through texts, with
 * no initial delay and 400 ms between runs, writing each text into statusText and repainting its
 * component. The ScheduledFuture in ticker is the only handle to that task; stop and dispose both
 * cancel it and clear it.
 */
package com.jetbrains.bigdatatools.common.ui

import com.intellij.openapi.Disposable
import com.intellij.util.concurrency.EdtExecutorService
import com.intellij.util.ui.StatusText
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

// Cycles the status text through texts: call start() to begin, stop() to end
class StatusTextAnimator(private val statusText: StatusText, private val texts: List<String>) : Disposable {
  private var currentIndex = 0
  private var ticker: ScheduledFuture<*>? = null

  fun start() {
    currentIndex = 0
    ticker = EdtExecutorService.getScheduledExecutorInstance().scheduleWithFixedDelay({
                                                                                        // The index moves before it is used, so after start
                                                                                        // resets it to 0 the first tick shows texts[1]; with
                                                                                        // three texts the ticks show 1, 2, 0, 1 and so on.
                                                                                        currentIndex++
                                                                                        if (currentIndex >= this.texts.size) {
                                                                                          currentIndex = 0
                                                                                        }
                                                                                        statusText.text = texts[currentIndex]
                                                                                        statusText.component.repaint()
                                                                                      }, 0, 400, TimeUnit.MILLISECONDS)
  }

  fun stop() {
    ticker?.cancel(true)
    ticker = null
  }

  override fun dispose() {
    ticker?.cancel(true)
    ticker = null
  }
}
