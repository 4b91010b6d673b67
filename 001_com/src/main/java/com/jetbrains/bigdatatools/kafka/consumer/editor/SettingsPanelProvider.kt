/*
 * Returns the panel's settings panel component each time it is called.
 */
package com.jetbrains.bigdatatools.kafka.consumer.editor

import javax.swing.JComponent

internal class SettingsPanelProvider(private val panel: KafkaConsumerPanel) : () -> JComponent {
  override fun invoke(): JComponent = panel.settingsPanel
}
