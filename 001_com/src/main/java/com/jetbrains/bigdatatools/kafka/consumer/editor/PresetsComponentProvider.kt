/*
 * Supplies the panel's presets component after raising its minimum width to at least 290 (200
 * becomes 290, 350 stays 350), keeping its height.
 */
package com.jetbrains.bigdatatools.kafka.consumer.editor

import java.awt.Dimension

import javax.swing.JComponent

import kotlin.math.max

internal class PresetsComponentProvider(private val panel: KafkaConsumerPanel) : () -> JComponent {
  override fun invoke(): JComponent = panel.presets.component.also {
    it.minimumSize = Dimension(max(it.minimumSize.width, 290), it.minimumSize.height)
  }
}
