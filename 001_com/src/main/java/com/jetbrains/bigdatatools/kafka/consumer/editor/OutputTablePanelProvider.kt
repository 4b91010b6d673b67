/*
 * Returns the panel's output table panel on each call, unwrapped.
 */
package com.jetbrains.bigdatatools.kafka.consumer.editor

import javax.swing.JComponent

internal class OutputTablePanelProvider(private val panel: KafkaConsumerPanel) : () -> JComponent {
  override fun invoke(): JComponent = panel.outputTablePanel
}
