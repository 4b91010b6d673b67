/*
 * Shows an animated "Loading" label centred in the panel by cycling three dot-count texts on the
 * IDE's event-thread scheduler every 400 ms, and stops that scheduled task once the panel is taken
 * out of a component hierarchy.
 */
package com.jetbrains.bigdatatools.common.ui

import com.intellij.util.concurrency.EdtExecutorService
import java.awt.GridBagLayout
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import javax.swing.JLabel
import javax.swing.JPanel

class LoadingPanel : JPanel(GridBagLayout()) {

  companion object {
    private val states = arrayOf("Loading.  ", "Loading.. ", "Loading...")
  }

  private var ticker: ScheduledFuture<*>?

  private var currentIndex = 0

  init {
    val label = JLabel()
    add(label)
    // The first tick runs with no delay and increments before reading, so the label starts at
    // "Loading.. " and then wraps from index 2 back to 0.
    ticker = EdtExecutorService.getScheduledExecutorInstance().scheduleWithFixedDelay({
                                                                                       currentIndex++
                                                                                       if (currentIndex >= states.size) currentIndex = 0
                                                                                       label.text = states[currentIndex]
                                                                                       label.repaint()
                                                                                     }, 0, 400, TimeUnit.MILLISECONDS)

    // An "ancestor" change whose new value is null means the panel was removed from its parent, so
    // the repeating task is cancelled there.
    addPropertyChangeListener("ancestor") {
      if (it.newValue == null) {
        ticker?.cancel(true)
      }
    }
  }
}
