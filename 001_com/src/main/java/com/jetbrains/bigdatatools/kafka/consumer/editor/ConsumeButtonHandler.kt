/*
 * Toggles consuming when the panel's button is pressed: a running client is stopped, otherwise
 * consuming starts for the manager's project. Afterwards the panel refreshes visibility, saves its
 * state and repaints the button, and any Throwable becomes a notification rather than escaping.
 */
package com.jetbrains.bigdatatools.kafka.consumer.editor

import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.common.rfs.util.RfsNotificationUtils
import com.jetbrains.bigdatatools.kafka.util.KafkaMessagesBundle

import javax.swing.JButton

import kotlin.Unit

internal class ConsumeButtonHandler(
  private val panel: KafkaConsumerPanel,
  private val button: JButton
) : () -> Unit {
  override fun invoke() {
    try {
      if (panel.consumerClient.isRunning()) {
        panel.consumerClient.stop()
        // The decorator may be null, so it is disposed only when one exists.
        panel.tableLoadingDecorator?.let { Disposer.dispose(it) }
      } else {
        panel.startConsume(panel.kafkaManager.project)
      }
      panel.updateVisibility()
      panel.storeToUserData()
      button.invalidate()
      button.repaint()
    } catch (t: Throwable) {
      RfsNotificationUtils.notifyException(t, KafkaMessagesBundle.message("error.start.consumer"))
    }
  }
}
